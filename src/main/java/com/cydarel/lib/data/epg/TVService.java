/*
 * Empty subclass of BaseItem that adds no fields or behaviour.
 */
package com.cydarel.lib.data.epg;

import com.cydarel.lib.data.BaseItem;

public class TVService extends BaseItem {
}
