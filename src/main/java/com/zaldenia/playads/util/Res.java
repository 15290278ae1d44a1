/*
 * Looks up resources by name and type in the Context's own package through getIdentifier.
 */
package com.zaldenia.playads.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Resources looked up by name, so the SDK works whatever package the game gives them */
public class Res {

	public static int id(Context ctx, String name) {
		return get(ctx, name, "id");
	}

	public static int layout(Context ctx, String name) {
		return get(ctx, name, "layout");
	}

	public static int drawable(Context ctx, String name) {
		return get(ctx, name, "drawable");
	}

	public static Animation animation(Context ctx, String name) {
		return AnimationUtils.loadAnimation(ctx, get(ctx, name, "anim"));
	}

	private static int get(Context ctx, String name, String type) {
		// getIdentifier returns 0 when nothing matches, so a misspelled name gives 0, not an
		// exception; animation then fails inside loadAnimation with Resources.NotFoundException.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	private Res() {
	}
}
