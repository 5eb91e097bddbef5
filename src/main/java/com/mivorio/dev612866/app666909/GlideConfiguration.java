package com.mivorio.dev612866.app666909;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a
{
	@Override
	public void a(GlideBuilder builder)
	{
		// Stores DecodeFormat.PREFER_ARGB_8888 on the builder, preferring full 32-bit colour.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
