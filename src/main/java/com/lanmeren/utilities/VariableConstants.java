/*
 * Holds app-wide constants: a project id, service keys and the name of a temporary photo file.
 */
package com.lanmeren.utilities;

public class VariableConstants
{

	/*GCM project id*/
	public static final String	PROJECT_ID	= "YOUR_GCM_PROJECT_ID";

	/*Service keys*/
    public static String		GOOGLE_SERVER_API_KEY = "YOUR_GOOGLE_SERVER_API_KEY";
    /**
     * The two service keys are not final, so code can reassign them at runtime.
     */
    public static String		FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static final String	TEMP_PHOTO_FILE_NAME	= "roadyo_photo.jpg";
	
}
