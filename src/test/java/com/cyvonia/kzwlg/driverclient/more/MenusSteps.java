package com.cyvonia.kzwlg.driverclient.more;

/**
 * What the menu tests share besides AppHarness's steps (start as a bound driver with mainScreen, open
 * a tab, click and wait, hand a result back, read the server's store): the seed's drivers.
 */
class MenusSteps {

	/** 张建国: identity verified (state 2), has an email, oil cards. */
	static final String DR1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";
	/** 李明: not verified, no email. */
	static final String DR2 = "5b1d3f72a9c84e6b8d0f1a2b3c4d5e02";
}
