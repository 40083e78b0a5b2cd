/*
 * Holds one external storage volume's path, name, format, spare and total byte counts with text
 * forms, and icon.
 */
package com.cydarel.lib.util;

import android.graphics.Bitmap;

public class ExternalDeviceItem
{
   public String Path = "";
   public String VolumeName = "";
   public String format = "";
   public long spareByte = 0;
   public String spare = "";
   public long totalByte = 0;
   public String total = "";
   public Bitmap icon = null;
}
