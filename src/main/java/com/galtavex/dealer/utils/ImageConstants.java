/*
 * Holds a fixed list of eight remote image addresses and one string setting, as public static
 * fields any code can read or reassign.
 */
package com.galtavex.dealer.utils;

public class ImageConstants {
    /**
     * Both the reference and the elements are writable, so storing into one slot changes it for
     * every reader.
     */
    public static String[] imageUrls = {"http://img0.imgtn.bdimg.com/it/u=802266453,2937889251&fm=21&gp=0.jpg",
            "http://img.taopic.com/uploads/allimg/110123/292-11012310315433.jpg",
            "http://pic26.nipic.com/20121222/9002655_211438174145_2.jpg",
            "http://pic15.nipic.com/20110813/1369025_202410174000_2.jpg",
            "http://a3.att.hudong.com/20/82/19300001277891130873820804015.jpg",
            "http://img1.imgtn.bdimg.com/it/u=984009642,2297621185&fm=21&gp=0.jpg",
            "http://pic30.nipic.com/20130604/9885883_222820211000_2.jpg",
            "http://pic44.nipic.com/20140704/6608733_122120908000_2.jpg"};
    public static String serviceQq = "YOUR_APP_KEY";
}
