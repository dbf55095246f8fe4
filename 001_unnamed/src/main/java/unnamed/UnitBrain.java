/*
 * Scripted behaviour for one creature. load reads a list of steps, each a row of action code,
 * priority and two parameters, plus conditions checked against the creature and requirements
 * checked against the player. bind then attaches the creature and captures its home point, range
 * and stance. Each update, a busy brain watches creature attribute 12 to learn when the step is
 * done. An idle one either picks the highest-priority satisfied step (mode 0) or runs steps in
 * list order (mode 1). The creature is driven through numbered attributes, with 25 and 26 as its
 * position.
 */
package unnamed;

import java.io.DataInputStream;

public final class UnitBrain implements Saveable
{
   /**
    * Must be set by bind before update, advanceStep or any step runs, since they all read it.
    */
   public Creature unit;
   public byte type;
   public String name;
   /**
    * Idle updates count phase modulo cycle; with 5, mode 0 re-chooses only once every five idle
    * updates.
    */
   public int cycle = 5;
   public int phase;
   /**
    * 0 picks by priority, 1 walks steps in order, 2 keeps the brain idle.
    */
   public byte mode;
   public byte level;
   /**
    * Step now running; chooseNextStep compares candidate priorities with this step's priority.
    */
   public short currentStep = 0;
   /**
    * Each row is action code, priority, then two parameters whose meaning depends on the action.
    */
   public short[][] steps;
   /**
    * Per step, rows of three shorts given to unit.checkCondition; every row must pass for the step
    * to qualify.
    */
   public short[][][] conditions;
    public short[][][] requirements;
   /**
    * Taken from attribute 9 at bind and written back there whenever a target is set; update later
    * compares distance to attribute 9.
    */
   public byte stance;
   public int homeX;
   public int homeY;
   public int targetX;
   public int targetY;
   public int rangeX;
   public int rangeY;
      
   public boolean idle = true;
   /**
    * Position for sequential mode; finished becomes true once it passes the last step.
    */
   public int stepIndex = 0;
   public boolean finished = false;
   
   /**
    * Deep copies the step, condition and requirement tables so the two brains can diverge; unit,
    * home, target, range, stance and progress fields are not copied, so the copy needs its own
    * bind.
    */
   public final UnitBrain copy()
   {
      UnitBrain copy = new UnitBrain();
      copy.name = name;
      copy.type = type;
      copy.cycle = cycle;
      copy.phase = phase;
      copy.mode = mode;
      copy.level = level;
      copy.steps = new short[steps.length][];
      for(int i = 0; i < copy.steps.length; i++)
      { 
         copy.steps[i] = new short[steps[i].length];
         for(int j = 0; j < copy.steps[i].length; j++)
         {
            copy.steps[i][j] = steps[i][j];
         }
      }
      copy.conditions = new short[conditions.length][][];
      for(int i = 0; i < copy.conditions.length; i++)
      {
    	  copy.conditions[i] = new short[conditions[i].length][];
    	  for(int j = 0; j < copy.conditions[i].length; j++)
    	  {
    		  copy.conditions[i][j] = new short[conditions[i][j].length];
    		  for(int k = 0; k < copy.conditions[i][j].length; k++)
    		  {
    			  copy.conditions[i][j][k] = conditions[i][j][k];
    		  }
    	  }
      }
      copy.requirements = new short[requirements.length][][];
      for(int i = 0; i < copy.requirements.length; i++)
      {
    	  copy.requirements[i] = new short[requirements[i].length][];
    	  for(int j = 0; j < copy.requirements[i].length; j++)
    	  {
    		  copy.requirements[i][j] = new short[requirements[i][j].length];
    		  for(int k = 0; k < copy.requirements[i][j].length; k++)
    		  {
    			  copy.requirements[i][j][k] = requirements[i][j][k];
    		  }
    	  }
      }
      return copy;
   }
   
   static
   {
      String[][] labels = new String[][]
       {
          {"\u5de1\u903b","\u641c\u67e5","\u79fb\u52a8\u5230","\u5b88\u536b","\u8fdb\u653b","\u9632\u5b88","\u52a0\u5165\u5c0f\u7ec4","\u79bb\u5f00\u5c0f\u7ec4","\u4fa7\u7ffc\u5305\u56f4","\u542f\u52a8\u4e8b\u4ef6","\u9003\u8dd1"},
          {"\u5de1\u903b","\u641c\u67e5","\u79fb\u52a8\u5230","\u5b88\u536b","\u8fdb\u653b","\u9632\u5b88","\u52a0\u5165\u5c0f\u7ec4","\u79bb\u5f00\u5c0f\u7ec4","\u4fa7\u7ffc\u5305\u56f4","\u542f\u52a8\u4e8b\u4ef6","\u9003\u8dd1"},
          {"\u5b88\u536b","\u63a9\u62a4","\u8fdb\u653b","\u641c\u67e5","\u79fb\u52a8\u5230\u623f\u95f4"},
          {"\u5c3e\u968f","\u63a9\u62a4\u5c3e\u90e8","\u68c0\u67e5\u95e8","\u7b49\u5f85","\u7f16\u961f"}
       };
   }
   
   public UnitBrain()
   {
      stepIndex = 0;
      finished = false;
   }

   
   /**
    * Cleared back to true only by advanceStep.
    */
   private void markBusy()
   {
      idle = false;
   }
   
   /**
    * Setting phase to 1 rather than 0 delays a mode-0 re-choice until phase wraps round to 0
    * again.
    */
   public final void advanceStep()
   {
	  unit.resetAction();
      idle = true;
      stepIndex++;
      if(stepIndex >= steps.length)
      {
         finished = true;
      }
      phase = 1;
      syncToUnit();
   }
   
   public final void reset()
   {
      // Priority comparison in chooseNextStep starts again from step 0.
      currentStep = 0;
      syncToUnit();
   }

   /**
    * Stores the unit's distance from the player in attributes 11 and 20
    */
   private void syncToUnit()
   {
	   // Overwrites attributes 11 and 20, which bind read as the range, so bind must run before
	   // the first sync.
	   unit.setAttr((byte) 11, GameUtils.abs(Game.player.getAttr((byte) 25) - unit.getAttr((byte) 25)));
	   unit.setAttr((byte) 20, GameUtils.abs(Game.player.getAttr((byte) 26) - unit.getAttr((byte) 26)));
   }
   
   /**
    * Syncs up the AI parameters with creature parameters
    * @param u The creature to bind
    */
   public final void bind(Creature u)
   {
      unit = u;
      stance = (byte)u.getAttr((byte) 9);
      homeX = u.getAttr((byte) 25);
      homeY = u.getAttr((byte) 26);
      rangeX = u.getAttr((byte) 11);
      rangeY = u.getAttr((byte) 20);
      targetX = homeX;
      targetY = homeY;
      u.setAttr((byte) 9, 0);
   }
   
   /**
    * Responsible for determining the unit's next behavior
    */
   public final void update()
   {
      if (!idle)
      {
         // Attribute 12 says how the step ends: 0 or 2 at once, 1 on reaching the target, 3 when
         // the sprite stops playing; any other value keeps the brain busy.
         switch(unit.getAttr((byte) 12))
         {
         case 2:
         case 0:
            advanceStep();
            break;
         case 1:
            // The arrival distance is attribute 9, which setTarget fills with the stance; within
            // it the unit snaps exactly onto the target.
            if(GameUtils.distance(unit.getAttr((byte) 25), unit.getAttr((byte) 26), targetX, targetY) <= unit.getAttr((byte) 9))
            {
           	 unit.setAttr((byte) 25,targetX);
           	 unit.setAttr((byte) 26,targetY);
               advanceStep();
            }
            break;
         case 3:
            if(!unit.sprite.playing)
            {
               advanceStep();
            }
            break;
         }
      }
      
      // advanceStep above may have just set idle, so in mode 1 the next step can start in the same
      // update.
      if (idle)
      {
         switch (mode)
         {
         case 0:
            if (phase == 0)
            {
               reset();
               chooseNextStep();
            }
            break;
         case 1:
            moveToNext();
            break;
         case 2:
            break;
         }
         phase = ((phase + 1) % cycle);
      }
   }
   
   /**
    * Selects the next behavior index and sets it up
    */
   private void moveToNext()
   {
      if(!finished)
      {
         // Once finished, nothing more runs in this mode.
         currentStep = (short)stepIndex;
         runStep(currentStep);
         idle = false;
      }
   }
   
   /**
    * Chooses the highest priority behavior index that has met all the requirements of play/creature state
    */
   private void chooseNextStep()
   {
      // Scans from the last step down and runs every satisfied step whose priority is at least the
      // current one. With priorities 1, 5, 3 and all satisfied, step 2 runs, then step 1; step 0's
      // 1 is below 5, so step 1 ends as current.
      for (int i = steps.length - 1; i >= 0; i--)
      {
         boolean satisfied = true;
         // With no unit bound, conditions are skipped and count as met; with no player,
         // requirements are skipped in the same way.
         for(int j = 0; j < conditions[i].length && null != unit; j++)
         {
            if(!unit.checkCondition(conditions[i][j]))
            {
               satisfied = false;
               break;
            }
         }
         for(int j = 0; j < requirements[i].length && null != Game.player && satisfied; j++)
         {
            if(!Game.player.checkCondition(requirements[i][j]))
            {
               satisfied = false;
               break;
            }
         }
         // Equal priority also wins, so on a tie the lower index takes over.
         if(satisfied && steps[i][1] >= steps[currentStep][1])
         {
            currentStep = (short)i;
            runStep(currentStep);
         }
      }
   }
   
   private void runStep(int stepIndex)
   {
      // Codes 6 and 7, and any unlisted code, do nothing here but still mark the brain busy.
      switch(steps[stepIndex][0])
      {
      case 0:
         moveRandomly();
         break;
      case 1:
         faceEnemy();
         break;
      case 2:
         //Move towards the stored target or the given tile
         if(steps[stepIndex][2] == -1 && steps[stepIndex][3] == -1)
         {
        	 setTarget(targetX,targetY);
         }
         else
        	 setTarget(steps[stepIndex][2] * Tiles.cellSize + Tiles.cellSize / 2, steps[stepIndex][3] * Tiles.cellSideSize + Tiles.cellSideSize / 2);
         break;
      case 3:
         //Move towards home
         if(steps[stepIndex][2] == -1 && steps[stepIndex][3] == -1)
         {
            moveTo(homeX,homeY);
         }
         else
            moveTo(steps[stepIndex][2] * Tiles.cellSize + Tiles.cellSize / 2, steps[stepIndex][3] * Tiles.cellSideSize + Tiles.cellSideSize / 2);
         break;
      case 5:
         //Wait at home position
         waitAtHome();
         break;
      case 4:
         //Possibly attack the player
         unit.setAttr((byte) 12,0);
         chooseAction(steps[stepIndex][2], steps[stepIndex][3] );
         break;
      case 8:
    	  moveTowardOffset(steps[stepIndex][2],steps[stepIndex][3]);
    	  break;
      case 9:
    	  //Enable trigger to fire event
    	  sendCommand(steps[stepIndex][2]);
    	  break;
      case 10:
    	  wanderAround(steps[stepIndex][2],steps[stepIndex][3]);
    	  break;
      }
      // Runs last, so the brain stays busy even when setTarget already finished the step through
      // advanceStep; update then ends it from attribute 12.
      markBusy();
   }
   
   private static void sendCommand(int id)
   {
	   Game.getInstance().issueCommand(id);
   }
   
   private void moveTowardOffset(int xOffset, int yOffset)
   {
	   // Angle from the player and unit positions is rounded into one of four 90-degree quadrants:
	   // 100 degrees gives 145 / 90 = 1, so the x offset is added and the y offset subtracted.
	   int direction = (GameUtils.angleBetween
		      (Game.player.getAttr((byte) 25), Game.player.getAttr((byte) 26), unit.getAttr((byte) 25), unit.getAttr((byte) 26)) + 45) % 360 / 90;
	   int[][] signs = 
	   {
		   {-1,-1},{1,-1},{1,1},{-1,1}
	   };
	   
	   int x = xOffset * signs[direction][0];
	   int y = yOffset * signs[direction][1];
	   
	   targetX = x + Game.player.getAttr((byte) 25);
	   targetY = y + Game.player.getAttr((byte) 26);
	   
	   setTarget(targetX, targetY);
   }
   
   private void moveRandomly()
   {
      int angle = GameUtils.randomRange(0,2) * 180;
      // The angle is a multiple of 180, scaled by rangeX and rangeY around home, with y
      // subtracted.
      setTarget(homeX + GameUtils.cos256(angle) * rangeX / 256, homeY - GameUtils.sin256(angle) * rangeY / 256);
   }
   
   private void stopUnit()
   {
      unit.setAttr((byte) 9,0);
   }
   
   private void moveTo(int x, int y)
   {
      setTarget(x,y);
   }
   
   private void waitAtHome()
   {
      setTarget(homeX, homeY);
      // Stops only when the unit is exactly on home.
      if(unit.getAttr((byte) 25) == homeX && unit.getAttr((byte) 26) == homeY)
      {
         stopUnit();
      }
   }
   
   /**
    * Clamps a target point to the map and orients the creature towards it
    * @param x Target pixel x-coordinate
    * @param y Target pixel y-coordinate
    */
   private void setTarget(int x, int y)
   {
	      
	      // Targets are clamped to the map's pixel width and height.
	      if(x < 0)
	    	  x = 0;
	      // Clamps to the last pixel, e.g. x equal to pixelWidth becomes pixelWidth - 1, and -5
	      // becomes 0.
	      if (x > Game.map.pixelWidth-1)
	    	  x = Game.map.pixelWidth-1;
	      if(y < 0)
	    	  y = 0;
	      if(y > Game.map.pixelHeight - 1)
	    	  y = Game.map.pixelHeight - 1;
	      
	      targetX = x;
	      targetY = y;
	      int theta;
	      // A -1 from angleBetween ends the step at once; otherwise the stance goes into attribute
	      // 9 and the heading into attribute 10.
	      if((theta = GameUtils.angleBetween(x,y,unit.getAttr((byte) 25),unit.getAttr((byte) 26))) == -1)
	   	   advanceStep(); 
	      else
	      {
	    	  unit.setAttr((byte) 9,stance);
	    	  unit.setAttr((byte) 10, theta);
	    	  unit.setAimAngle(theta, stance);
	      }
   }
   
   /**
    * Orients a unit to point towards the player
    */
   private void faceEnemy()
   {
      int theta = GameUtils.angleBetween(Game.player.getAttr((byte) 25), Game.player.getAttr((byte) 26), unit.getAttr((byte) 25), unit.getAttr((byte) 26));
      unit.setAttr((byte) 10,theta);
   }
   
   /**
    * Randomly selects an action which matches the entity's attack and direction type
    * @param range Offset of the attack action within the creature's direction set
    * @param chance Percent chance to start attacking the player
    */
   private void chooseAction(int range, int chance)
   {
      // A chance of 30 starts an attack when the roll is below 30.
      if(GameUtils.randomInt(100) < chance)
      {
         // Actions come in blocks of 17 per direction; a current action in slots 4 to 10 of its
         // block, such as 38, means one is already playing, so nothing new starts.
         if(unit.getAttr((byte) 18) % 17 >= 4 && unit.getAttr((byte) 18) % 17 <= 10)
         {
            return;
         }
         int angle = 0;
         // Angle bands pick a direction 0 to 3 for attribute 4; perspective 0 uses 0 and 1 for the
         // upper and lower bands, other perspectives only 2 and 3.
         if((angle = GameUtils.angleBetween(Game.player.getAttr((byte) 25), Game.player.getAttr((byte) 26), unit.getAttr((byte) 25), unit.getAttr((byte) 26))) >= 45 && angle <= 135)
         {
            if(Game.perspective == 0)
               unit.setAttr((byte) 4,0);
            else if(angle >= 45 && angle <= 90)
               unit.setAttr((byte) 4,3);
            else if(angle > 90 && angle <= 135)
               unit.setAttr((byte) 4, 2);
         }
         else if(angle > 135 && angle < 225)
         {
            unit.setAttr((byte) 4,2);
         }
         else if(angle >= 225 && angle <= 315)
         {
            if(Game.perspective == 0)
               unit.setAttr((byte) 4,1);
            else if(angle > 225 && angle <= 270)
               unit.setAttr((byte) 4,2);
            else if (angle > 270 && angle <= 315)
               unit.setAttr((byte) 4,3);
         }
         else
         {
            unit.setAttr((byte) 4,3);
         }
         // Direction 2 with range 1 selects action 2 * 17 + 4 + 1 = 39.
         unit.selectAction((unit.getAttr((byte) 4) * 17) + 4 + range);
         // Attribute 12 at 3 makes update wait for the animation to finish.
         unit.setAttr((byte) 12,3);
         unit.setAttr((byte) 9,0);
      }
   }
   
   private void wanderAround(int radiusX, int radiusY)
   {
       // -1 falls back to a radius of 128.
       if(radiusX == -1) radiusX = 128;
       if(radiusY == -1) radiusY = 128;
       
       int dX = 0;
       int dY = 0;
       
       int i = GameUtils.randomInt(4);
       int[][] signs = new int[][]
    	                     {
    		   					{1,1},{-1,1},{-1,-1},{1,-1}
    	                     };
       
       // Only x is halved, so a 128 radius puts the target 64 pixels across and 128 down or up
       // from the player.
       dX = (radiusX * signs[i][0]) / 2;
       dY = radiusY * signs[i][1];

       setTarget(Game.player.getAttr((byte) 25) + dX, Game.player.getAttr((byte) 26) + dY);
    }
   
   /**
    * Loads the parameters that define an entity's behavior...
    * @param in Data stream where the data is held
    */
   public final void load(DataInputStream in)
   {
	  // Reads type, name, cycle, mode, level and a step count. Each step follows as four shorts,
	  // then a count byte and that many condition triples, then a count byte and requirement
	  // triples. Any read error is printed and leaves the tables partly filled.
	  try
	  {
	      type = in.readByte();
		  name = in.readUTF();
	      cycle = in.readByte();
	      mode = in.readByte();
	      level = in.readByte();
	      
	      byte count = in.readByte();
	      steps = new short[count][4];
	      conditions = new short[count][][];
	      requirements = new short[count][][];
	      
	      for(int i = 0; i < count; i++)
	      {
	         steps[i][0] = in.readShort();
	         steps[i][1] = in.readShort();
	         steps[i][2] = in.readShort();
	         steps[i][3] = in.readShort();
	         
	         byte number = in.readByte();
	         conditions[i] = new short[number][3];
	         for(int j = 0; j < number; j++)
	         {
	        	 conditions[i][j][0] = in.readShort();
	        	 conditions[i][j][1] = in.readShort();
	        	 conditions[i][j][2] = in.readShort();
	         }
	         
	         number = in.readByte();
	         requirements[i] = new short[number][3];
	         for(int j = 0; j < number; j++)
	         {
	            requirements[i][j][0] = in.readShort();
	            requirements[i][j][1] = in.readShort();
	            requirements[i][j][2] = in.readShort();
	         }
	         
	      }
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
   }
}
