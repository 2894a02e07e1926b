/*
 * Sorts every ball, including the balls inside each Cluster, into one Anchor2 group per entry of
 * classes, then reorders each group so that moving balls come first. From the group sizes it
 * counts the pairs each interaction stage needs, builds only the stages whose count is above zero,
 * and gives each stage its own Cell matrix. The constructor also runs runCluster on linked
 * clusters. After that, computeAll runs every stage in build order with the shared cellPool, and
 * release empties the matrices so they can be filled again.
 */
package unnamed;

import java.util.Vector;

/**
 * Runs interaction logic on groups of clusters.
 */
public final class ClusterRunner extends ContactIndex {
   /**
    * Indexed like classes; after construction each non-empty group holds its balls in balls, with
    * the moving ones in front of boundary.
    */
   private Anchor2 [] buckets;
   /**
    * Filled in build order, so stages[i] always runs on cells[i].
    */
   private StageBase [] stages;
   private Cell [][][] cells; // [stage][pair][ball]
   private Vector stageList;
   private Vector cellList;
   private int cellWidth;
   /**
    * Pair counts for each ball class, and for each pair of classes, where at least one ball of the
    * pair moves; a stage is built only when its count is positive.
    */
   private int sizeA, sizeC, sizeAC;
   private int sizeAB, sizeB, sizeBC;
   /**
    * Derived sizes; cellWidth is the slot count of the first Anchor ball and is zero when no
    * Anchor group has balls.
    */
   private int total, bufferA, bufferB;
   
   public ClusterRunner(Ball [] all) {
      Progress.step = 5;
      // one group per ball class
      buckets = new Anchor2[classes.length];
      for (int j = 0; j < buckets.length; j++) { 
         buckets[j] = new Anchor2(classes[j]);
      }
      Progress.step = 6;
      // arrange all balls
      for (int i = 0; i < all.length; i++) {
         if (all[i] instanceof Cluster) {
            Cluster cluster = (Cluster) all[i];
            for (int s = 0; s < cluster.getBalls().length; s++) {
               for (int j = 0; j < buckets.length; j++) {
                  // A ball joins every group whose type it is assignable to, so one ball can end
                  // up in more than one group.
                  if (buckets[j].type.isAssignableFrom(cluster.getBall(s).getClass()))
                     buckets[j].add(cluster.getBall(s));
               }
            }
         } else {
            for (int j = 0; j < buckets.length; j++) {
               if (buckets[j].type.isAssignableFrom(all[i].getClass())) 
                  buckets[j].add(all[i]);
            }
         }
      }
      Progress.step = 7;
      for (int i = 0; i < buckets.length; i++) {
         Anchor2 group;
         if ((group = buckets[i]).count > 0) {
            // Copies the pending Vector into a fixed array and drops the Vector; count is the
            // number of balls added.
            group.balls = new Ball[group.count];
            for (int s = 0; s < group.pending.size(); s++) {
               group.balls[s] = (Ball) group.pending.elementAt(s);
            }
            group.pending.removeAllElements();
            group.pending = null;
         }
         if ((group = buckets[i]).balls != null) {
            // place all active balls first
            int s = 0;
            // Finds s, the first ball with zero dx and dy; every ball before it is moving.
            while (s < group.balls.length) {
               if (group.balls[s].dx == 0 && group.balls[s].dy == 0) break;
               s++;
            }
            // Swaps each later moving ball into slot s. For example, [moving, still, moving,
            // still] gives s=1, then j=2 swaps slots 1 and 2, so the order becomes [moving,
            // moving, still, still] and boundary is 2.
            for (int j = s; j < group.balls.length; j++) {
               if (group.balls[j].dx == 0 && group.balls[j].dy == 0) continue;
               Ball b = group.balls[s];
               group.balls[s] = group.balls[j];
               group.balls[j] = b;
               s++;
            }
            // set active collection boundary
            group.boundary = s;
         }
      }
      Progress.step = 8;
      Progress.step = 9;
      // size the index structure
      for (int i = 0; i < buckets.length; i++) {
         if (buckets[i].type == Anchor.class) {
            if (buckets[i].count > 0) cellWidth = buckets[i].balls[0].slots.length;
         } else {
            // Each pair of non-Anchor groups is visited once (j > i), and Anchor groups are left
            // out.
            for (int j = i+1; j < buckets.length; j++) {
               if (buckets[j].type == Anchor.class) continue;
               int left = buckets[i].boundary, right = buckets[j].boundary;
               int M = buckets[i].count, N = buckets[j].count;
               // This is all pairs minus the pairs where both balls are still. With M=4, left=2,
               // N=3, right=1, the result is 12 - 2*2 = 8.
               int result = M * N - (M-left) * (N-right);
               if (buckets[i].count > 0 && buckets[j].count > 0) if (buckets[i].type == BallA.class && buckets[j].type == BallB.class) {
                  sizeAB = result;
               } else if (buckets[i].type == BallA.class && buckets[j].type == BallC.class) {
                  sizeAC = result;
               } else if (buckets[i].type == BallB.class && buckets[j].type == BallC.class) {
                  sizeBC = result;
               }
            }
            int count = buckets[i].count;
            // total number of unique pairs
            if (count > 1) {
               int M = buckets[i].boundary;
               // Counts pairs among the moving balls plus moving-with-still pairs. With count=5
               // and boundary=2, the result is 1 + 2*3 = 7.
               int result = M * (M - 1) / 2 + M * (count - M);
               if      (buckets[i].type == BallB.class) sizeB = result;
               else if (buckets[i].type == BallA.class) sizeA = result;
               else if (buckets[i].type == BallC.class) sizeC = result;
            }
         }
      }
      Progress.step = 10;
      // buckets[1] supplies the Anchor at the end of the constructor; the shift doubles the
      // product, matching the doubled width of the CrossAStage and CrossBStage matrices.
      bufferA = buckets[1].count * buckets[0].boundary * cellWidth << 1;
      total = buckets[1].count * buckets[3].boundary * cellWidth << 1;
      bufferB = buckets[1].count * buckets[2].boundary * cellWidth;
      // build cell matrix
      cellList = new Vector();
      stageList = new Vector();
      Progress.step = 11;
      if (sizeA > 0) {
         selfPairStage = new SelfPairStage();
         Progress.step = 13;
         stageList.addElement(selfPairStage);
         // The second dimension is the number of cells kept per pair: two for the A, C and A-C
         // stages, one for the others.
         cellList.addElement(new Cell[sizeA][2]);
         Progress.step = 14;
      }
      if (sizeB > 0) {
         selfChainStage = new SelfChainStage();
         Progress.step = 15;
         stageList.addElement(selfChainStage);
         cellList.addElement(new Cell[sizeB][1]);
         Progress.step = 16;
      }
      if (sizeC > 0) {
         selfMergeStage = new SelfMergeStage();
         Progress.step = 17;
         stageList.addElement(selfMergeStage);
         cellList.addElement(new Cell[sizeC][2]);
         Progress.step = 18;
      }
      if (sizeAB > 0) {
         pairAStage = new PairAStage();
         Progress.step = 19;
         stageList.addElement(pairAStage);
         cellList.addElement(new Cell[sizeAB][1]);
         Progress.step = 20;
      }
      if (sizeBC > 0) {
         pairCStage = new PairCStage();
         Progress.step = 21;
         stageList.addElement(pairCStage);
         cellList.addElement(new Cell[sizeBC][1]);
         Progress.step = 22;
      }
      if (sizeAC > 0) {
         pairBStage = new PairBStage();
         Progress.step = 23;
         stageList.addElement(pairBStage);
         cellList.addElement(new Cell[sizeAC][2]);
         Progress.step = 24;
      }
      Progress.step = 25;
      // The cross stages give each moving ball of groups 0, 3 and 2 one row, cellWidth or twice
      // cellWidth wide, and only exist when buckets[1] has balls.
      if (buckets[1].count > 0) {
         if (buckets[0].boundary > 0) {
            stageList.addElement(crossAStage = new CrossAStage());
            cellList.addElement(new Cell[buckets[0].boundary][cellWidth << 1]);
         }
         if (buckets[3].boundary > 0) {
            stageList.addElement(crossBStage = new CrossBStage());
            cellList.addElement(new Cell[buckets[3].boundary][cellWidth << 1]);
         }
         if (buckets[2].boundary > 0) {
            stageList.addElement(contactSolver = new ContactSolver());
            cellList.addElement(new Cell[buckets[2].boundary][cellWidth]);
         }
      }
      stages = new StageBase[stageList.size()];
      cells = new Cell[cellList.size()][][];
      for (int i = 0; i < stages.length; i++) {
         stages[i] = (StageBase) stageList.elementAt(i); 
         cells[i] = (Cell[][]) cellList.elementAt(i);
      }
      // A fixed pool of 500 cells is shared by every stage on each run.
      cellPool = new Cell[500];
      stageList.removeAllElements();
      cellList.removeAllElements();
      stageList = null; cellList = null;
      counter = 0;
      // buckets[1] must hold at least one ball, since its balls array stays null otherwise.
      runGroups(all, (Anchor) buckets[1].balls[0]);
   }

   /**
    * Only clusters with more than one ball that are also linked are passed to runCluster;
    * single-ball clusters and other balls are skipped.
    */
   private static void runGroups(Ball [] balls, Anchor anchor) {
      for (int i = 0; i < balls.length; i++) {
         if (balls[i] instanceof Cluster) {
            Cluster cluster = (Cluster) balls[i];
            if (cluster.getBalls().length == 1);
            else if (cluster.linked) {
               runCluster(cluster, anchor);
            }
         }
      }
   }

   /**
    * Calculates forces for all applicable types.
    */
   public final void computeAll() {
      // The check counters and counter are reset so that they reflect this pass only.
      Constraint.checks = 0;
      Constraint.hits = 0;
      counter = 0;
      for (int i = 0; i < stages.length; i++) {
         stages[i].run(buckets, cells[i], cellPool);
      }
   }

   /**
    * Releases all cells from all stages.
    */
   public final void release() {
      // Calls release on each occupied cell and clears its slot; the matrix sizes stay as they are
      // for the next pass.
      for (int i = 0; i < cells.length; i++) {
         for (int j = 0; j < cells[i].length; j++) {
            for (int s = 0; s < cells[i][j].length; s++) {
               if (cells[i][j][s] != null) cells[i][j][s].release();
               cells[i][j][s] = null;
            }
         }
      }
   }

}
