/*
 * Runs DatabaseUtils against Robolectric's application, switching the current user with setUserId
 * between steps, to check that photos and actions are read only for the user set at the time of
 * each read. photo() writes a three-byte temporary file and inserts it. The third test marks one
 * photo uploaded, deletes both photos and checks what each deletion leaves behind.
 */
package poco.photedatabaselib2016.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.garmevio.album.utils.DatabaseUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import poco.photedatabaselib2016.info.Action;
import poco.photedatabaselib2016.info.Photo;

/**
 * The my-album photo database as the album uses it (DatabaseUtils): photos kept per user, the
 * server name and UPLOAD action an upload leaves, and the DELETE action that deleting an uploaded
 * photo leaves for the next synchronisation (and a never uploaded one does not).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceChatDBMangerTest
{
	Context m_ctx;

	@Before
	public void setUp()
	{
		m_ctx = RuntimeEnvironment.getApplication();
		DatabaseUtils.init(m_ctx);
	}

	String photo(String name) throws Exception
	{
		File f = File.createTempFile("photo_" + name, ".jpg");
		Files.write(f.toPath(), new byte[]{1, 2, 3});
		// The returned value is what the third test matches against getResUri to tell the uploaded
		// photo from the local one.
		return DatabaseUtils.insertPhoto(m_ctx, f.getPath(), null, 1000L);
	}

	@Test
	public void photosBelongToTheirUser() throws Exception
	{
		DatabaseUtils.setUserId(m_ctx, "u1");
		photo("a");
		photo("b");
		DatabaseUtils.setUserId(m_ctx, "u2");
		photo("c");

		// While u2 is set only its single photo is counted; switching back to u1 shows u1's two.
		assertEquals(1, DatabaseUtils.getAllPhotos(m_ctx).size());
		DatabaseUtils.setUserId(m_ctx, "u1");
		assertEquals(2, DatabaseUtils.getAllPhotos(m_ctx).size());
	}

	@Test
	public void anActionIsReadOnlyByItsUser() throws Exception
	{
		DatabaseUtils.setUserId(m_ctx, "u4");
		Action action = new Action();
		action.setType(Action.ActionType.UPLOAD);
		action.setPhotoIds("7");
		int id = FaceChatDBManger.insertAction(m_ctx, action);
		assertEquals("7", FaceChatDBManger.getAction(m_ctx, id).getPhotoIds());
		DatabaseUtils.setUserId(m_ctx, "u5");
		// Reading the same id as another user gives null rather than the row.
		assertNull(FaceChatDBManger.getAction(m_ctx, id));
	}

	@Test
	public void deletingAnUploadedPhotoLeavesADeleteActionAndANewOneLeavesNone() throws Exception
	{
		DatabaseUtils.setUserId(m_ctx, "u3");
		String uploaded = photo("up");
		photo("local");
		List<Photo> photos = DatabaseUtils.getAllPhotos(m_ctx);
		// The loop gives each of the two photos to one of these ids: the one whose path matches
		// goes to upId, the other to localId.
		int upId = 0;
		int localId = 0;
		for(Photo p : photos)
		{
			if(p.getResUri().equals(uploaded))
			{
				upId = p.getId();
			}
			else
			{
				localId = p.getId();
			}
		}
		DatabaseUtils.updateUrlForUpload(m_ctx, upId, "http://localhost/oss/b/u3/abc.jpg");
		// The server name is the last path segment of the uploaded URL, here abc.jpg, and the
		// upload leaves exactly one UPLOAD action for that photo.
		assertEquals("abc.jpg", DatabaseUtils.getPhotoById(m_ctx, String.valueOf(upId)).getServerName());
		List<Action> uploads = DatabaseUtils.getAllUploadAction(m_ctx);
		assertEquals(1, uploads.size());
		assertEquals(String.valueOf(upId), uploads.get(0).getPhotoIds());

		// Deleting the never uploaded photo leaves no name to delete on the server.
		DatabaseUtils.deleteLocalPhoto(m_ctx, new int[]{localId});
		assertEquals("[]", DatabaseUtils.getLocalDeletePhotoName(m_ctx).toString());

		// Deleting the uploaded photo leaves its server name for the next synchronisation and
		// removes its UPLOAD action, its row and its file.
		DatabaseUtils.deleteLocalPhoto(m_ctx, new int[]{upId});
		assertEquals("[abc.jpg]", DatabaseUtils.getLocalDeletePhotoName(m_ctx).toString());
		assertTrue(DatabaseUtils.getAllUploadAction(m_ctx).isEmpty());
		assertTrue(DatabaseUtils.getAllPhotos(m_ctx).isEmpty());
		assertNull(DatabaseUtils.getPhotoById(m_ctx, String.valueOf(upId)));
		assertTrue(!new File(uploaded).exists());
	}
}
