package com.evdazo.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of the launcher: a dialog listing items with a label and an icon; a click on an item hands its action id
 * to the listener.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private static class Item {
		final String label;
		final Drawable icon;
		final int actionTag;

		Item(String label, Drawable icon, int actionTag) {
			this.label = label;
			this.icon = icon;
			this.actionTag = actionTag;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private final Activity parentActivity;
	private final List<Item> items = new ArrayList<Item>();
	private IconContextMenuOnClickListener clickHandler;

	/** @param id the menu's id, as the activity names it */
	public IconContextMenu(Activity parent, int id) {
		parentActivity = parent;
	}

	public void addItem(Resources res, int textResourceId, int imageResourceId, int actionTag) {
		items.add(new Item(res.getString(textResourceId), res.getDrawable(imageResourceId, null), actionTag));
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public AlertDialog createMenu() {
		ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(parentActivity, android.R.layout.select_dialog_item,
				android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
				return view;
			}
		};
		return new AlertDialog.Builder(parentActivity)
				.setAdapter(adapter, (dialog, which) -> {
					if (clickHandler != null) {
						clickHandler.onClick(items.get(which).actionTag);
					}
				})
				.create();
	}
}
