/*
 * Subclass of BaseItem that adds no fields or behavior.
 */
package com.cydarel.lib.data;

public class ContentSourceItem extends BaseItem {
}
