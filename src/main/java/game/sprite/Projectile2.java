package game.sprite;

import game.data.LayoutTables;

public class Projectile2 extends SpriteBase {
	
	public Projectile2() {
		this.spriteType = TYPE_OTHER;
		this.frameRows = new int[3][5];
	}
	
	int power;
	int spawnDelay;
	int charIndex;
	int poseIndex;
	public byte frameIndex;
	public byte frameCell;
	public byte frameDuration;
	public byte frameTimer;
	
	/**
	 * Any dir above 0 faces 2, and 0 or below faces -2. projectileInfo columns are character,
	 * pose, frames to live and lifeFrames. Bounds use the character index.
	 */
	public void spawn(int type, int x, int y, int z, int dir, int power) {
		this.typeId = type;
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.facing = dir > 0 ? SIDE_RIGHT : SIDE_LEFT;
		this.power = power;
		this.moving = true;
		this.lifeRemaining = LayoutTables.instance.projectileInfo[type][2];
		this.charIndex = LayoutTables.instance.projectileInfo[type][0];
		this.poseIndex = LayoutTables.instance.projectileInfo[type][1];
		this.lifeFrames = LayoutTables.instance.projectileInfo[type][3];
		this.layoutIndex = this.charIndex;
		this.frameIndex = 0;
		this.frameCell = 0;
		this.frameTimer = 0;
		this.frameDuration = 0;
	}
	
	/**
	 * frameDuration receives the entry's duration and frameCell its frame id. A duration of 0 loads
	 * a new entry every tick.
	 */
	public void advance() {
		if (this.frameTimer == 0) {
			this.frameDuration = LayoutTables.instance.frameSequences[this.charIndex][this.poseIndex][this.frameIndex][1];
			this.frameCell = LayoutTables.instance.frameSequences[this.charIndex][this.poseIndex][this.frameIndex][0];
			this.loadFrames(0, this.charIndex, this.charIndex, this.frameCell, this.facing);
			this.frameIndex += 1;
			if (this.frameIndex >= LayoutTables.instance.frameSequences[this.charIndex][this.poseIndex].length) {
				this.frameIndex = 0;
			}
		}
		this.frameTimer++;
		if (this.frameTimer >= this.frameDuration) {
			this.frameTimer = 0;
		}
		this.lifeRemaining -= 1;
		// When time runs out, the projectile is cleared to type 0 and stops moving. lifeRemaining
		// keeps falling if advance is still called.
		if (this.lifeRemaining <= 0) {
			this.typeId = 0;
			this.moving = false;
		}
	}
}
