/*
 * Package-private callback that receives three float rotation values: x, y and z.
 */
package cn.garmevio.cloudAlbum1;

interface OnRotateListener
{

	void onRotate(float x, float y, float z);

}
