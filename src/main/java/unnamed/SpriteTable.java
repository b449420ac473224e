package unnamed;

public final class SpriteTable {
    private int[] indices;

    public SpriteTable() {
        this.indices = new int[9];

        this.indices[0] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\u0003'));
        this.indices[1] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\u0004'));
        this.indices[2] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\u0005'));
        this.indices[3] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\n'));
        this.indices[4] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\u0006'));
        this.indices[5] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\u0007'));
        this.indices[6] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\b'));
        this.indices[7] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\u0002'));
        this.indices[8] = HockeyGameCanvas.spriteBanks[2].addSprite(HockeyGameCanvas.resourceBank.glyphAt('\u000b'));
    }

    public final AnimSprite getSprite(final int n) {
        if (n >= 0 && n < 9) {
            return HockeyGameCanvas.spriteBanks[2].getSprite(this.indices[n]);
        }
        return null;
    }
}
