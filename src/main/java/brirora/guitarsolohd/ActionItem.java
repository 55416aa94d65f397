package brirora.guitarsolohd;

import android.graphics.drawable.Drawable;

/**
 * One row of the QuickAction menu.
 */
public class ActionItem {

	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
