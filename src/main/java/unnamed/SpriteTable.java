package unnamed;

public final class SpriteTable {
    private int[] indices;

    public SpriteTable() {
        this.indices = new int[9];

        this.indices[0] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\u0003'));
        this.indices[1] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\u0004'));
        this.indices[2] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\u0005'));
        this.indices[3] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\n'));
        this.indices[4] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\u0006'));
        this.indices[5] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\u0007'));
        this.indices[6] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\b'));
        this.indices[7] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\u0002'));
        this.indices[8] = Bitmaps.sprite_sheet[2].indexOf(Bitmaps.character_blob.lookup('\u000b'));
    }

    public final AnimSprite getSprite(final int n) {
        if (n >= 0 && n < 9) {
            return Bitmaps.sprite_sheet[2].getSprite(this.indices[n]);
        }
        return null;
    }
}
