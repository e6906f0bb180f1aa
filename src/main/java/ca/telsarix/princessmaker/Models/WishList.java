package ca.telsarix.princessmaker.Models;

/**
 * The wished index of each item type. Only the types set by the quest count as wishes.
 */
public class WishList {

	public int castle;
	public int dress;
	public int pet;
	public int tiara;

	public void setItem(String type, int index) {
		if (type.equals("castle")) {
			castle = index;
		} else if (type.equals("dress")) {
			dress = index;
		} else if (type.equals("pet")) {
			pet = index;
		} else if (type.equals("tiara")) {
			tiara = index;
		}
	}

}
