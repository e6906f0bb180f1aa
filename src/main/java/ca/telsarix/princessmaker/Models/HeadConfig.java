package ca.telsarix.princessmaker.Models;

/**
 * Where the tiara and the mouth sit on one head, and whether that head takes the flipped mouth.
 */
public class HeadConfig {

	public int tiara_x;
	public int tiara_y;
	public int mouth_x;
	public int mouth_y;
	public boolean mouth_flip;

	public HeadConfig(int tiara_x, int tiara_y, int mouth_x, int mouth_y, boolean mouth_flip) {
		this.tiara_x = tiara_x;
		this.tiara_y = tiara_y;
		this.mouth_x = mouth_x;
		this.mouth_y = mouth_y;
		this.mouth_flip = mouth_flip;
	}

}
