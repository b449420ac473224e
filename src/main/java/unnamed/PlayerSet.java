package unnamed;

public final class PlayerSet {

	/**
	 * Always exactly four players, each allocated up front.
	 */
	public Motion[] players = new Motion[4];

	public PlayerSet() {

		// Create motion entries
		for (int i = 0; i < players.length; i++) {
			players[i] = new Motion();
		}

	}

	public final void update(int[][] positions) {
		// Run through each player and update its status
		for (int i = 0; i < players.length; i++) {
			// Column 1 of each position row is skipped; callers need at least four rows of three
			// columns.
			players[i].setCurrent(positions[i][0], positions[i][2]);
		}
	}


}
