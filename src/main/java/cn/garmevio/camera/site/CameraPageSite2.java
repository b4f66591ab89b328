/*
 * Inherits every page and navigation method from CameraPageSite unchanged.
 */
package cn.garmevio.camera.site;

public class CameraPageSite2  extends CameraPageSite
{


}
