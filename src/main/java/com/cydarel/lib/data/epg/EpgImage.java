/*
 * Data holder that adds image metadata fields to BaseItem. All the fields are strings except the
 * boolean Relevancy, and it has no methods.
 */
package com.cydarel.lib.data.epg;

import com.cydarel.lib.data.BaseItem;

public class EpgImage extends BaseItem {	public String 	EPGImageId;
	public String 	ParentImageId;	public String 	AspectRatio;	public String 	ImageCredit;	public String 	ImageCaption;	public String 	ImageTitle;	public boolean 	Relevancy;	public String 	ProgramTitle;
}
