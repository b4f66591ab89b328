/*
 * Holds table and column names as constants grouped per table. The fields of the nested interfaces
 * are implicitly public static final. PhotoDatabaseHelper implements this interface and builds its
 * CREATE statements from these names, so renaming a constant changes the schema that new databases
 * get.
 */
package poco.photedatabaselib2016;

/**
 * 数据库表的列
 */
public interface TableColumns {
    interface PHOTO_COLUMNS {
        final String TABLE_PHOTO = "Photo";
        final String ID = "id";
        final String USER_ID = "user_id";
        final String CREATE_DATE = "create_date";
        final String RESOURCE_URI = "res_uri";
        final String SERVER_NAME = "server_name";
    }

    interface ACTION_COLUMNS {
        final String TABLE_ACTION = "Action";
        final String ID = "id";
        final String USER_ID = "user_id";
        final String TYPE = "type";
        final String PHOTO_URIS = "photo_uris";
        final String PHOTO_IDS = "photo_ids";
    }

    interface INTER_PHOTO_COLUMNS {
        final String TABLE_INTER_PHOTO = "InterPhoto";
        final String ID = "id";
        final String CREATE_DATE = "create_date";
        final String UPDATE_DATE = "update_date";
        final String ORIGINAL_URI = "original_uri";
        final String FINAL_URI = "final_uri";
        final String PHOTO_EFFECT = "photo_effect";
        final String USER_ID = "user_id";
        final String SAVE_STATE = "save_state";
        final String SERVER_NAME = "server_name";
    }

    interface INTER_HISTORY_COLUMNS {
        final String TABLE_INTER_HISTORY = "InterHistory";
        final String ID = "id";
        /**
         * Column that the InterHistory foreign key ties to InterPhoto.id; deleting an InterPhoto
         * row cascades to its history rows once foreign keys are on.
         */
        final String PHOTO_ID = "photo_id";
        final String CREATE_DATE = "create_date";
        final String PHOTO_EFFECT = "photo_effect";
        final String RESOURCE_URI = "res_uri";
    }
}
