// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

/**
 * The areas the server answers for. A new area is one class implementing Area and one entry here.
 */
public class Areas {

	static Area[] all() {
		return new Area[] {
				new UserPaths(),
				new SysPaths(),
				new HomePaths(),
				new BasedataPaths(),
				new EnclosurePaths(),
				new AuthPaths(),
				new WaybillPaths(),
				new GoodsPaths(),
				new EnterprisePaths(),
				new InsurancePaths(),
				new ChatPaths(),
				new AdminPaths(),
				new MenuPaths(),
				new WalletPaths(),
				new OldWaybillPaths(),
				new OldWalletPaths(),
				new OldSupplyPaths(),
				new PartnerPaths(),
				new RecommendPaths(),
				new RoutePaths(),
				new PeccancyPaths(),
				new AuthVersionsPaths(),
		};
	}
}
