/*
 * Works on an array of Clusters whose item 0 holds the Anchor as its first ball. It counts the
 * balls of kinds 0, 3 and 2 and how many of each move, builds only the stages those counts call
 * for, sizes the cell pool, gives every ball a running index, and runs runCluster on linked
 * clusters. partitionItems keeps moving items directly after the anchor, up to partitionEnd.
 * computeAll then pairs the anchor with each moving item, and each moving item with every item
 * after it, choosing the cell row from the two ball indices through Rand.bucket.
 */
package unnamed;

public final class CompactRunner extends ContactIndex {

   private Cluster [] items;
   private Cell [][] cells;
   private int countC, countA, countB; // number of c, a and b balls
   private int pairsC, pairsA, pairsB; // number of c, a and b balls moving along either axis
   private final int stageCount;
   public int fixedCount;
   private int cellTotal;
   private int partitionEnd;

   public CompactRunner(Ball [] all) {
      // The array passed in must really be a Cluster array, or the cast fails.
      this.items = (Cluster[]) all;
      // count balls of each kind
      countA = countB = countC = 0;
      int i, j;
      for (i = 0; i < items.length; i++) {
         for (j = 0; j < items[i].getBalls().length; j++) {
            Ball b = items[i].getBall(j);
            // Kind 0 is counted as A, kind 3 as C and kind 2 as B; balls of any other kind are not
            // counted.
            if (b.kind == 0) {
               countA++;
               // A ball counts as paired when it moves on either axis, as partitionItems takes it.
               if (b.dx != 0 || b.dy != 0) pairsA++;
            } else if (b.kind == 3) {
               countC++;
               if (b.dx != 0 || b.dy != 0) pairsC++;
            } else if (b.kind == 2) {
               countB++;
               if (b.dx != 0 || b.dy != 0) pairsB++;
            }
         }
      }
      partitionItems();
      fixedCount = items.length-1 - partitionEnd;
      //initialize stages as necessary
      if (countA > 0 && countB > 0) pairAStage = new PairAStage();
      if (countA > 0 && countC > 0) pairBStage = new PairBStage();
      if (countB > 0 && countC > 0) pairCStage = new PairCStage();
      if (countA > 1) selfPairStage = new SelfPairStage();
      if (countC > 1) selfMergeStage = new SelfMergeStage();
      if (countB > 1) selfChainStage = new SelfChainStage();
      if (pairsA > 0) crossAStage = new CrossAStage();
      if (pairsC > 0) crossBStage = new CrossBStage();
      if (pairsB > 0) contactSolver = new ContactSolver();
      counter = 0;
      // total number of balls plus one
      stageCount = countA + countB + countC + 1;
      // Two cells per moving A or C ball and one per moving B ball, then the self-pair and
      // cross-pair totals, doubled for the A, C and A-C cases.
      cellTotal = (pairsA<<1) + (pairsC<<1) + pairsB;
      cellTotal += pairCount(countA, pairsA) << 1;
      cellTotal += pairCount(countC, pairsC) << 1;
      cellTotal += pairCount(countB, pairsB);
      cellTotal += crossCount(countA, pairsA, countB, pairsB);
      cellTotal += crossCount(countA, pairsA, countC, pairsC) << 1;
      cellTotal += crossCount(countC, pairsC, countB, pairsB);
      cellPool = new Cell[cellTotal];
      // One row for each unordered pair of stageCount positions; with stageCount=5 that is 10 rows
      // of 2 cells.
      cells = new Cell[stageCount * (stageCount-1) / 2][2];
      int s = 0;
      // Numbers the balls 0, 1, 2 and so on across all clusters in array order; computeAll orders
      // each pair by these indices.
      for (i = 0; i < items.length; i++) {
         for (j = 0; j < items[i].getBalls().length; j++) {
            items[i].getBall(j).index = s++;
         }
      }
      for (i = 0; i < items.length; i++) {
         if (items[i].getBalls().length == 1);
         else if (items[i].linked) {
            runCluster(items[i], (Anchor) items[0].getBall(0));
         }
      }
   }

   // nulls the local cells array
   public final void release() {
      for (int i = 0; i < cells.length; i++)
         for (int j = 0; j < cells[i].length; j++) {
            if (cells[i][j] != null) cells[i][j].release();
            cells[i][j] = null;
         }
   }

   /**
    * When resort is false, fixedCount is kept from the last partition, so the new array is
    * expected to end with the same number of still items.
    */
   public final void setItems(Ball [] all, boolean resort) {
      items = (Cluster[])all;
      if (resort) {
         partitionItems();
      } else {
         partitionEnd = items.length-1 - fixedCount;
      }
   }

   /**
    * Counts pairs among the active balls plus active-with-inactive pairs. For example, count=5 and
    * active=2 gives 1 + 6 = 7.
    */
   private static int pairCount(int count, int active) {
      int result = active * (active - 1) / 2;
      result += active * (count - active);
      return result;
   }

   /**
    * All M*N cross pairs except the ones where both balls are inactive.
    */
   private static int crossCount(int M, int left, int N, int right) {
      return M * N - (M-left) * (N-right);
   }

   
   private void partitionItems() {
      // move moving items to the front, after the anchor at index 0
      int pivot = 1; // corresponds to anchor position
      Cluster temp;
      // Index 0 holds the anchor and is never moved; this loop finds the first still item after
      // it, or leaves pivot at 1 if every item moves.
      for (int i = 1; i < items.length; i++) {
         if (items[i].dx == 0 && items[i].dy == 0) {
            pivot = i;
            break;
         }
      }
      // Each moving item found at or after pivot is swapped into pivot. For example, [anchor, m,
      // f, m] gives pivot=2, then i=3 is swapped in, giving [anchor, m, m, f], partitionEnd=2 and
      // fixedCount=1.
      for (int i = pivot; i < items.length; i++) {
         if (items[i].dx != 0 || items[i].dy != 0) {
            temp = items[pivot];
            items[pivot] = items[i];
            items[i] = temp;
            pivot++;
         }
      }
      partitionEnd = pivot - 1;
      fixedCount = items.length-1 - partitionEnd;
   }

   /**
    * Calculates forces for all of the different types where applicable.
    */
   public final void computeAll() {
      Constraint.checks = 0;
      Constraint.hits = 0;
      counter = 0;
      int i, j;
      // Pairs the anchor ball with every ball of each ready moving item that passes
      // Constraint.matches.
      for (i = 1; i < partitionEnd+1; i++) {
         if (items[i].ready) {
            Cluster u, v;
            u = items[0];
            v = items[i];
            if (Constraint.matches(v, (Anchor)u.getBall(0))) {
               for (j = 0; j < v.getBalls().length; j++) {
                  Ball b0, b1;
                  b0 = u.getBall(0);
                  b1 = v.getBall(j);
                  int a, b;
                  // Putting the smaller index first makes the bucket the same whichever ball comes
                  // first.
                  a = Math.min(b0.index, b1.index);
                  b = a == b0.index ? b1.index : b0.index;
                  int bucket = Rand.bucket(a, b, stageCount);
                  pairWith(b1, b0, cells[bucket], cellPool);
               }
            }
         }
      }
      // Moving item i is paired with every later ready item, moving or still, so each pair is
      // visited once and pairs of two still items are skipped.
      for (i = 1; i < partitionEnd+1; i++) {
         if (items[i].ready) {
            for (j = i+1; j < items.length; j++) {
               if (items[j].ready) {
                  Cluster u, v;
                  u = items[i];
                  v = items[j];
                  if (Constraint.matches(u, v)) {
                     for (int p = 0; p < u.getBalls().length; p++) {
                        for (int q = 0; q < v.getBalls().length; q++) {
                           Ball b0, b1;
                           b0 = u.getBall(p);
                           b1 = v.getBall(q);
                           int a, b;
                           a = Math.min(b0.index, b1.index);
                           b = a == b0.index ? b1.index : b0.index;
                           int bucket = Rand.bucket(a, b, stageCount);
                           crossPair(b0, b1, cells[bucket], cellPool);
                        }
                        
                     }
                  }
               }
            }
         }
      }
   }

}
