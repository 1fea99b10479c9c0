/*
 * Creates the game canvas only on the first startApp, makes it the current display and runs it on
 * its own thread; destroyApp and quit stop that thread by clearing the canvas's running flag.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the game: one full-screen GameCanvas and its thread. */
public final class GameMIDlet extends MIDlet {

   public GameCanvas canvas;

   protected void startApp() {
      // startApp is called again after a pause, so this guard keeps a single canvas and a single
      // thread.
      if(this.canvas == null) {
         this.canvas = new GameCanvas(this);
         Display.getDisplay(this).setCurrent(this.canvas);
         new Thread(this.canvas).start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      this.canvas.running = false;
   }

   public void quit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
