/*
 * Stand-in agency server (see AgencyServer): the list of the sites it serves; one line per site class.
 */
package standin;

import java.util.List;

final class Sites {
	private Sites() {
	}

	static List<Site> all() {
		return List.of(
				new BigstockphotoSite(),
				new DreamstimeSite(),
				new IStockphotoSite(),
				new MostphotosSite(),
				new OneTwoThreeRFSite(),
				new PanthermediaSite(),
				new PhotoduneSite(),
				new PitopiaSite(),
				new PondFiveSite(),
				new ShotshopSite(),
				new VeerSite(),
				new ZoonarSite(),
				new FotoliaSite(),
				new CanStockPhotoSite(),
				new DepositphotosSite(),
				new ShutterstockSite(),
				new ProgramSite());
	}
}
