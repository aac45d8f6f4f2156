package com.evdazo.mcl_4;

public final class R {
	private R() {
	}
}
