/*
 * Plain holder for an int image, a string and an int size, set once in the constructor.
 */
package cn.garmevio.cloudAlbum1;

public class GroupItemInfo{
	
	public int image;
	public  String str;
	public  int size;

	public GroupItemInfo(int image, String str, int size){
		this.image=image;
		this.str=str;
		this.size=size;
	}
}
