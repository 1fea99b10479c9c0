package unnamed;

import java.util.Random;

/**
 * The map of one mission: its size in tiles, the camera (fixed point, scaled by 10000), two layers
 * of 40 clouds in world pixels, the animations of the ground and the sea, and the 15 bomb slots.
 */
public final class World {

   public int cameraX;
   public int cameraY;
   public int tileWidth = 32;
   public int tileHeight = 32;
   public int tileCount = 40;
   public int tileRows = 60;
   public int[] cloudX = new int[40];
   public int[] cloudY = new int[40];
   public int[] cloudFrame = new int[40];
   public int[] lowCloudX = new int[40];
   public int[] lowCloudY = new int[40];
   // Enemy planes near the player. The renderer hides the marker arrow while it is not 0.
   public int alarm;
   // Index 0 the ground, 1 the sea.
   public LqaAnimation[] animations;
   public int[] bombX;
   public int[] bombY;
   public int[] bombZ;
   public int[] bombSpeed;
   // When each bomb lands.
   public long[] bombTimes;
   public long[] bombStartTimes;
   public long[] bombSpawn;
   // When each bomb landed, 0 while it falls or before it is dropped; its crater stays.
   public long[] bombDrop;
   public boolean[] bombActive;

   public World() {
      ResourceLoader resources = new ResourceLoader();
      this.animations = new LqaAnimation[]{new LqaAnimation(resources.readFile("tierra.lqa")), new LqaAnimation(resources.readFile("mar.lqa"))};
      Random random = new Random();
      for(int i = 0; i < 40; ++i) {
         this.cloudX[i] = random.nextInt(this.tileWidth * this.tileCount);
         this.cloudY[i] = random.nextInt(this.tileHeight * this.tileRows);
         this.lowCloudX[i] = random.nextInt(this.tileWidth * this.tileCount);
         this.lowCloudY[i] = random.nextInt(this.tileHeight * this.tileRows);
         this.cloudFrame[i] = random.nextInt(3);
      }
   }

   // Empties the bomb slots and their craters.
   public void reset() {
      for(int i = 0; i < 15; ++i) {
         this.bombActive[i] = false;
         this.bombDrop[i] = 0L;
      }
   }
}
