/*
 * Three face gestures, each carrying its lowercase name in typeName.
 */
package cn.garmevio.sticker;

public enum FaceAction
{
	OpenMouth("openmouth"),
	Blink("blink"),
	EyeBrow("eyebrow");


	public String typeName;

	private FaceAction(String typeName)
	{
		this.typeName = typeName;

	}
}
