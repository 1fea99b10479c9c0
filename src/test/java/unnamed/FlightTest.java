/*
 * Runs the tutorial flight that each test joins through fly(). The tests steer, fire and bomb by
 * injecting key codes, then read the canvas, world and unit fields after fixed sleeps. State
 * carries from one test to the next: the boat sunk in the second test is gone in the fourth. The
 * last test calls the side and overlap helpers directly, without a flight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The tests share one flight of the tutorial, in the order of their names.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest extends GameTest {

   @Test
   public void thePlaneFliesShootsAndBombsAndTheWorldScrolls() throws Exception {
      fly();
      Thread.sleep(1600L);
      Unit p = canvas.player;
      World w = canvas.world;
      int x = p.x;
      int cameraX = w.cameraX;
      // Key -4 sets direction 2, the index getSide gives for a point straight to the right. Within
      // 400 ms both the plane and the camera have moved to larger x.
      press(-4);
      assertEquals(2, p.direction);
      Thread.sleep(400L);
      assertTrue(p.x > x && w.cameraX > cameraX);
      press(-5);
      assertTrue(canvas.heat > 0);
      assertEquals(1, shots());
      // Key 0 drops a bomb into slot 1, takes the stock from three to two and starts the reload.
      // The bomb leaves its slot within 1100 ms and stamps its landing time in bombDrop. About 600
      // ms later the stock is back to three.
      press(Canvas.KEY_NUM0);
      assertEquals(2, canvas.collision.bombsLeft);
      assertTrue(canvas.bombReloading && w.bombActive[1]);
      paint();
      Thread.sleep(1100L);
      assertFalse(w.bombActive[1]);
      assertTrue(w.bombDrop[1] != 0L);
      Thread.sleep(600L);
      assertEquals(3, canvas.collision.bombsLeft);
      assertFalse(canvas.bombReloading);
   }

   @Test
   public void aShotDownsTheEnemyAheadAndABombSinksTheBoatBelow() throws Exception {
      fly();
      Unit p = canvas.player;
      Unit enemy = canvas.units[0];
      enemy.speed = 0;
      enemy.x = p.x;
      // With y growing downward and 10000 world units per pixel, the stopped enemy sits 40 pixels
      // straight above the plane. Keys -1 and -5 then down it within 300 ms.
      enemy.y = p.y - 400000;
      press(-1, -5);
      Thread.sleep(300L);
      assertEquals(4, enemy.unitType);
      assertEquals(1, canvas.planesDown);
      Target boat = canvas.targets[0];
      boat.x = p.x;
      boat.y = p.y;
      press(Canvas.KEY_POUND);
      Thread.sleep(1200L);
      assertEquals(30, boat.state);
      assertEquals(1, canvas.shipsSunk);
      assertEquals(3, enemy.unitType);
   }

   @Test
   public void theGunStopsOverNinetyUntilItCools() throws Exception {
      fly();
      Thread.sleep(600L);
      // At 95 the gun refuses to fire and the heat does not rise. After 400 ms of cooling the heat
      // is at most 90, and the gun fires again.
      canvas.heat = 95;
      press(-5);
      assertEquals(0, shots());
      assertTrue(canvas.heat <= 95);
      Thread.sleep(400L);
      assertTrue(canvas.heat <= 90);
      press(-5);
      assertEquals(1, shots());
   }

   @Test
   public void edgeArrowsPointAtTargetsStraightAndDiagonallyOffTheScreen() throws Exception {
      fly();
      press(-6);
      waitFor(16);
      for(int i = 0; i < canvas.units.length; ++i) {
         canvas.units[i].unitType = 5;
      }

      canvas.showMarkers = false;
      // The first boat was sunk above, so only the second one has an arrow.
      Target target = canvas.targets[1];
      Unit p = canvas.player;
      int sx = (p.x - canvas.world.cameraX) / 10000;
      int sy = (p.y - canvas.world.cameraY) / 10000;
      // Then up-left past the top edge and down-left past the left edge: clamped into the corners.
      int up = -(sy + 40) * 10000;
      int left = -(sx + 40) * 10000;
      // Each row holds a target offset in world units, then the screen pixel that must be pure
      // blue (0x0000FF). A target 300 px up gives y 13, 200 px right gives x 226, one below gives
      // y 307 and one to the left gives x 13. In the two diagonal rows the target is 40 px past
      // one edge, with the other offset 1.5 times as large.
      int[][] places = new int[][]{{0, -3000000, sx, 13}, {2000000, 0, 226, sy}, {0, 3000000, sx, 307}, {-2000000, 0, 13, sy}, {up * 3 / 2, up, 12, 10}, {left, -left * 3 / 2, 10, 253}};
      for(int i = 0; i < places.length; ++i) {
         target.x = p.x + places[i][0];
         target.y = p.y + places[i][1];
         Image image = paint();
         assertEquals(255, pixel(image, places[i][2], places[i][3]));
      }

      press(-7);
      waitFor(14);
   }

   @Test
   public void twoBombsDroppedTogetherBothLandWhenFourteenCratersLie() throws Exception {
      fly();
      World w = canvas.world;
      for(int i = 0; i < 14; ++i) {
         // Slots 0 to 13 get both times set to 1, so they already count as landings but cannot
         // pass the later-than-start check below.
         w.bombStartTimes[i] = 1L;
         w.bombDrop[i] = 1L;
      }

      long start = canvas.time;
      press(Canvas.KEY_NUM0, Canvas.KEY_NUM0);
      Thread.sleep(1200L);
      int landed = 0;
      for(int i = 0; i < 15; ++i) {
         // A slot counts only if its landing time is later than the key press, so the total counts
         // just the two new bombs.
         landed += w.bombDrop[i] > start?1:0;
      }

      assertEquals(2, landed);
   }

   private static int shots() {
      int active = 0;
      // Counts live shots in the player's six shot slots, including any still flying from earlier
      // tests.
      for(int i = 0; i < 6; ++i) {
         active += canvas.player.shotActive[i]?1:0;
      }

      return active;
   }

   @Test
   public void sidesAndTheScreenTestFollowTheRenderersNumbering() {
      Unit u = new Unit(null, 0, 0, 0, 0);
      int[][] points = new int[][]{{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
      for(int side = 0; side < 8; ++side) {
         // Sides run clockwise from straight up, so (0,-1) is 0, (1,0) is 2, (0,1) is 4 and (-1,0)
         // is 6. Each offset is 1000000 units, which is 100 pixels.
         assertEquals(side, u.getSide(points[side][0] * 1000000, points[side][1] * 1000000));
      }

      assertTrue(CollisionUtil.overlaps(120, 160, 0, 0, 10));
      assertFalse(CollisionUtil.overlaps(5, 160, 0, 0, 10));
      assertTrue(CollisionUtil.overlaps(-1, 160, 0, 0, -1));
      assertTrue(CollisionUtil.overlaps(1120, 160, 10000000, 0, 0));
      assertFalse(CollisionUtil.overlaps(120, 330, 0, 0, 0));
   }
}
