/*
 * Named indices into PocoFace.points_array, valid after any front-camera mirroring. Indices 106 to
 * 113 are the derived points PocoFace appends. For example, MouthCenter is the midpoint of
 * BotOfTopLip and TopOfBotLip, and lEyebrowMid is the midpoint of lEyebrowTop and lEyebrowBot.
 */
package cn.garmevio.face;

public class Sslandmarks
{
    public static final int NoseTop = 46;
    public static final int NoseBottom = 49;
    public static final int NoseLeft = 82;
    public static final int NoseRight = 83;

    public static final int lEyeTop = 72;
    public static final int lEyeBot = 73;
    public static final int lEyeInner = 55;
    public static final int lEyeOuter = 52;

    public static final int rEyeTop = 75;
    public static final int rEyeBot = 76;
    public static final int rEyeInner = 58;
    public static final int rEyeOuter = 61;

    public static final int lEyebrowTop = 35;
    public static final int lEyebrowBot = 65;
    public static final int lEyebrowInner = 67;
    public static final int lEyebrowOuter = 33;
    
    public static final int rEyebrowTop = 40;
    public static final int rEyebrowBot = 70;
    public static final int rEyebrowInner = 68;
    public static final int rEyebrowOuter = 42;

    public static final int TopOfBotLip = 102;
    public static final int BotOfBotLip = 93;
    public static final int TopOfTopLip = 87;
    public static final int BotOfTopLip = 98;
    public static final int lMouthCorner = 84;
    public static final int rMouthCorner = 90;

    public static final int lrEyeCenter = 43;
    /**
     * These two points set the roll angle in PocoFace, and the forehead points are offset from
     * their midpoint.
     */
    public static final int lEyeCenter = 104;
    public static final int rEyeCenter = 105;
    public static final int MouthCenter = 106;

    public static final int lEyebrowMid = 108;
    public static final int rEyebrowMid = 107;
    
    public static final int lForeHead = 109;
    public static final int mForeHead = 110;
    public static final int rForeHead = 111;

    /**
     * Each is the midpoint of NoseLeft or NoseRight and a face-outline point (4 or 28).
     */
    public static final int lCheekCenter = 112;
    public static final int rCheekCenter = 113;
}
