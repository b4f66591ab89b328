package cn.garmevio.Bean;

/**
 * One entry of a picture strip: a decoration group (its selected and normal icons and its type
 * name) or a colour filter (its name).
 */
public class ImgStatusBean
{
	private int imgIdS;
	private int imgIdN;
	private String mType;
	private String mName;

	public ImgStatusBean(int imgIdS, int imgIdN, String type)
	{
		this.imgIdS = imgIdS;
		this.imgIdN = imgIdN;
		this.mType = type;
	}

	public ImgStatusBean(String name)
	{
		this.mName = name;
	}

	public int getImgIdS()
	{
		return imgIdS;
	}

	public int getImgIdN()
	{
		return imgIdN;
	}

	public String getmType()
	{
		return mType;
	}

	public String getmName()
	{
		return mName;
	}
}
