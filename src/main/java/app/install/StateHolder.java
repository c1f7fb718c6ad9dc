package app.install;

public final class StateHolder {
   /**
    * Starts null; state wraps this field after initializers run.
    */
   public final Y1.o0_2 mutableState = Y1.r.c(null);
   public final Y1.W_2 state;

   public StateHolder() {
      this.state = new Y1.W_2(this.mutableState);
   }
}
