/*
 * Glide module that changes one build option, the bitmap decode format, and registers no extra
 * components.
 */
package com.mivorio.dev612866.app666909;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements GlideModule
{
	@Override
	public void applyOptions(Context context, GlideBuilder builder)
	{
		// Sets DecodeFormat.PREFER_ARGB_8888 on the builder, preferring full 32-bit colour.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	/**
	 * Left empty, so Glide keeps its default loaders and decoders.
	 */
	@Override
	public void registerComponents(Context context, Glide glide)
	{
	}
}
