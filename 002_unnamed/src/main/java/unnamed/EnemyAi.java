/*
 * Runs a scripted behaviour list for one unit, one frame at a time. load reads the list of
 * actions, each with its own self and player condition lists, and attach binds the unit and
 * records its home position. update then counts down waits and watches the running action through
 * unit stat 12. Once ready, it chooses the next action: by priority each time tick wraps in mode
 * 0, or in list order in modes 1 and 2. perform turns an action's type and two parameters into a
 * move, wait, attack, camera or event call and marks the AI busy, and finishAction advances step
 * and frees it again. All of this reads and writes the unit's stats and shared Game state such as
 * the player, map and camera.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * AI 行为列表，根据条件和优先级选择并执行动作。
 * <p>
 * 行为列表<ul>
 * <li>0-巡逻
 * <li>1-搜查
 * <li>2-移动到
 * <li>3-等待
 * <li>4-进攻
 * <li>5-防守
 * <li>6-召唤
 * <li>7-使用物品
 * <li>8-侧翼包围
 * <li>9-启动事件
 * <li>10-逃跑
 * </ul>
 */
public final class EnemyAi implements Updatable
{

    static
    {
        // 各类行为名称
        String[][] behaviorNames =
                                {
                                    { "巡逻", "搜查", "移动到", "等待", "进攻", "防守", "召唤", "使用物品", "侧翼包围", "启动事件", "逃跑" },
                                    { "巡逻", "搜查", "移动到", "等待", "进攻", "防守", "召唤", "使用物品", "侧翼包围", "启动事件", "逃跑" },
                                    { "守卫", "掩护", "进攻", "搜查", "移动到房间" },
                                    { "尾随", "掩护尾部", "检查门", "等待", "编队" } };
    }

    /**
     * The unit this AI drives. It is null in a fresh or copied instance, so attach must run before
     * update, reset or any action, since they all read it.
     */
    public Unit                   unit;

    public String                 name;

    // 类型
    public byte                   type;

    // 执行间隔
    public int                    interval  = 5;

    // 等待时间，每经过一帧减1，减到0时结束等待。
    public int                    waitTimer = 0;

    // 停顿计时器，0表示抉择时间
    public int                    tick;

    // 0-按优先级抉择 1、2-顺序执行
    public byte                   mode;

    // 状态标志，为0时移动行为每帧重新计算目标点
    public byte                   stateFlag;

    // 当前行为
    public short                  current   = 0;

    // 行为：类型、优先级、参数1、参数2
    public short[][]              actions;

    // 自身需满足的条件
    public short[][][]            selfConditions;

    // 玩家需满足的条件
    public short[][][]            playerConditions;

    /**
     * Home position, read from stats 25 and 26 at attach. reset and patrol aim back at it.
     */
    public int                    homeX;

    public int                    homeY;

    /**
     * Current move goal, in the same coordinates as stats 25 and 26. moveTo clamps it into the
     * map, and update compares the unit's distance to it against stat 9 to detect arrival.
     */
    public int                    targetX;

    public int                    targetY;

    /**
     * Patrol half-extents, taken from stats 11 and 20 at attach time. updateDistance later
     * overwrites those stats with gaps to the player, but these fields keep the attach-time
     * values.
     */
    public int                    rangeX;

    public int                    rangeY;

    // 是否可以下一个行为
    public boolean                ready     = true;

    // 当前步骤号
    public int                    step      = 0;

    // 是否执行完毕
    public boolean                finished  = false;

    public EnemyAi()
    {
        step = 0;
        finished = false;
    }

    /**
     * 复制出一个AI来
     * 
     * @return
     */
    public final EnemyAi copy()
    {
        // Deep copy of the loaded script: each actions row and each condition row gets a new
        // array, so changing one AI's tables never touches the other. The unit, home, target,
        // ranges, ready and waitTimer are not carried over, so the copy must be attached before
        // use. actions and both condition tables must be non-null (loaded), or this throws.
        final EnemyAi enemyAi = new EnemyAi();
        enemyAi.name = name;
        enemyAi.type = type;
        enemyAi.interval=interval;
        enemyAi.tick=tick;
        enemyAi.stateFlag = stateFlag;
        enemyAi.mode = mode;
        enemyAi.actions = new short[actions.length][];
        for(int j=0;j<enemyAi.actions.length;j++)
        {
            enemyAi.actions[j]=new short[actions[j].length];
            for(int k=0;k<enemyAi.actions[j].length;k++)
            {
                enemyAi.actions[j][k] = actions[j][k];
            }
        }
        enemyAi.selfConditions = new short[selfConditions.length][][];
        for(int j=0;j<enemyAi.selfConditions.length;j++)
        {
            enemyAi.selfConditions[j]=new short[selfConditions[j].length][];
            for(int k=0;k<enemyAi.selfConditions[j].length;k++)
            {
                enemyAi.selfConditions[j][k]=new short[selfConditions[j][k].length];
                for(int m=0;m<enemyAi.selfConditions[j][k].length;m++)
                {
                    enemyAi.selfConditions[j][k][m] = selfConditions[j][k][m];
                }
            }
        }
        enemyAi.playerConditions = new short[playerConditions.length][][];
        for(int j=0;j<enemyAi.playerConditions.length;j++)
        {
            enemyAi.playerConditions[j]=new short[playerConditions[j].length][];
            for(int k=0;k<enemyAi.playerConditions[j].length;k++)
            {
                enemyAi.playerConditions[j][k]=new short[playerConditions[j][k].length];
                for(int m=0;m<enemyAi.playerConditions[j][k].length;m++)
                {
                    enemyAi.playerConditions[j][k][m] = playerConditions[j][k][m];
                }
            }
        }
        return enemyAi;
    }

    /**
     * Called at the end of every perform, so update treats the action as running until
     * finishAction sets ready again.
     */
    private void setBusy()
    {
        // 是否可以下一个行为
        ready = false;
    }

    public final void finishAction(int _event)
    {
        // 各事件代码的名称
        String[] eventNames = { "collide with map", "move end", "attack end", "normal or chat", "move -1",
            "wait for end", "搜索结束", "camera stop.", "keyend", "end event", "" };
        // 是否可以下一个行为
        ready = true;

        // Advances the sequential cursor; selectNext starts its search from step.
        step++;

        // Past the last action the script loops back to 0 only when stat 17 is 4 and the unit is
        // not flipped. Otherwise finished is set, and selectNext performs nothing more.
        if(step>=actions.length)
        {
            if(unit.getStat((byte) 17)==4&&!unit.flipped)
            {
                step = 0;
            }
            else
            {
                finished = true;
            }
        }
        // Setting tick to 1 makes mode 0 wait until tick wraps round to 0 in update before it
        // chooses again, instead of choosing on the next frame.
        tick = 1;
        // 更新数据
        updateDistance();
        // Only event 0 re-chooses at once; every other event code just frees the AI for the
        // regular choice in update.
        if(_event == 0)
        {
            reset();
            selectByPriority();
        }
    }

    /**
     * 以初始位置为目标点，并从第一个行为开始
     */
    public final void reset()
    {
        // selectByPriority compares each candidate against actions[current], so resetting current
        // to 0 makes action 0 the baseline. Stat 12 goes to 0, which update treats as nothing
        // running.
        targetX = homeX;
        targetY = homeY;
        unit.setStat((byte) 12, 0);
        current = 0;
        updateDistance();
    }

    private void updateDistance()
    {
        // Stores the absolute x gap (stat 25) and y gap (stat 26) between the player and the unit
        // into stats 11 and 20. For example, the player at x 300 and the unit at x 260 gives 40.
        unit.setStat((byte) 11, GameUtil.abs(Game.player.getStat((byte) 25) - unit.getStat((byte) 25)));
        unit.setStat((byte) 20, GameUtil.abs(Game.player.getStat((byte) 26) - unit.getStat((byte) 26)));

    }

    /**
     * 绑定单位并记录初始位置
     * 
     * @param unit
     */
    public final void attach(Unit unit)
    {
        // Must run before update, since every action reads this.unit. Stat 9, which update
        // compares the distance to the target against, starts at 0 here.
        this.unit = unit;
        homeX = unit.getStat((byte) 25);
        homeY = unit.getStat((byte) 26);
        rangeX = unit.getStat((byte) 11);
        rangeY = unit.getStat((byte) 20);
        targetX = homeX;
        targetY = homeY;
        unit.setStat((byte) 9, 0);
    }

    public final void update()
    {
        // 更新等待计时器
        if(waitTimer>0)
        {
            // waitTimer counts down once per update, and the frame it reaches 0 ends the wait with
            // event 5. Every waiting frame returns early, so nothing else runs meanwhile.
            waitTimer--;
            if(waitTimer==0)
            {
                finishAction(5);
            }
            return;
        }
        // 执行
        if(!ready)// 当前行为未执行完毕
        {
            // 使用物品行为，等待镜头停止
            if(actions[current][0]==7)
            {
                // Item use (type 7) stays busy until the camera, retargeted by useItem, stops
                // moving, then finishes with event 7.
                if(!Game.getInstance().camera.isMoving())
                {
                    finishAction(7);
                }
                return;
            }
            // Stat 12 holds the unit's action state. A value of 0 or 2 ends the action at once
            // with event 3, 1 is handled as moving and 3 as attacking; any other value leaves the
            // action running.
            switch(unit.getStat((byte) 12))
            {
            case 0:
            case 2:
            {
                finishAction(3);
            }
                break;
            // 执行移动
            case 1:
            {

                // With stateFlag 0, a move-to action recomputes its goal every frame. Parameters
                // (-1,-1) either project a point from the unit along direction stat 10, scaled by
                // stats 11 and 20 (cos and sin are fixed point, hence >>8), or chase the player
                // when stat 19 is 1. Any other pair is the centre of that tile, e.g. tile (3,2)
                // with 16-pixel tiles gives (56,40).
                if(stateFlag==0&&actions[current][0]==2)
                {
                    // 如果不在指定地点移动
                    if(actions[current][2]==-1&&actions[current][3]==-1)
                    {
                        if(unit.getStat((byte) 19)!=1)
                        {
                            targetX = unit.getStat((byte) 25)+((GameUtil.cos(unit.getStat((byte) 10))*unit.getStat((byte) 11))>>8);
                            targetY = unit.getStat((byte) 26)-((GameUtil.sin(unit.getStat((byte) 10))*unit.getStat((byte) 20))>>8);
                            moveTo(targetX, targetY);
                        }
                        else
                        {
                            moveTo(Game.player.getStat((byte) 25), Game.player.getStat((byte) 26));
                        }
                    }
                    else
                    {
                        moveTo(actions[current][2]*TileMap.tileWidth+TileMap.tileWidth/2,
                            actions[current][3]*TileMap.tileHeight+TileMap.tileHeight/2);
                    }
                }

                // Arrival distance combines the planar distance to the target with stat 27 shifted
                // right by 4 as a third component. For example, planar 30 and stat 27 of 640 give
                // isqrt(900+1600) = 50.
                int _distancex = GameUtil.distance(unit.getStat((byte) 25), unit.getStat((byte) 26), targetX, targetY);
                int _distancey = GameUtil.abs(unit.getStat((byte) 27)>>4);
                int _distance = GameUtil.isqrt(_distancex*_distancex+_distancey*_distancey);
                // On arrival the unit is snapped exactly onto the target to absorb overshoot from
                // the step size, unless the recomputed move above already finished the action.
                if(!ready&&_distance<=unit.getStat((byte) 9))
                {
                    unit.setStat((byte) 25, targetX);
                    unit.setStat((byte) 26, targetY);
                    finishAction(1);
                }

                // 侧翼包围
                if(actions[current][0]==8)
                {
                    // Flanking stops early when the unit's 2x2 box overlaps the rectangle centred
                    // on the player with half-sizes param1 and param2, while the unit is still
                    // farther from its goal than the smaller of the two. The unit then faces the
                    // goal, goes to state 0, and the action ends with event 1.
                    if(GameUtil.rectsOverlap(unit.getStat((byte) 25)-1, unit.getStat((byte) 26)-1, 2, 2, Game.player.getStat((byte) 25)-actions[current][2], Game.player.getStat((byte) 26)-actions[current][3], actions[current][2]*2, actions[current][3]*2))
                    {
                        if(_distance>GameUtil.min(actions[current][2], actions[current][3]))
                        {
                            int _angle = GameUtil.angleBetween(targetX, targetY, unit.getStat((byte) 25), unit.getStat((byte) 26));
                            face(_angle);
                            unit.setStat((byte) 12, 0);
                            finishAction(1);
                        }
                    }
                }
            }
                break;
            // 执行攻击
            case 3:
            {
                // The attack is complete when the animation reports its action as not done. The
                // flag is set back to true so that this branch runs only once per attack.
                if(!unit.animation.playing)
                {
                    unit.animation.playing=true;
                    finishAction(2);
                }
            }
                break;
            default:
                break;
            }
        }

        // This block also runs on the same frame an action was finished above, so a new choice can
        // follow without waiting a frame.
        if(ready)
        {
            switch(mode)
            {
            case 0:
            {
                // 抉择时间
                if(tick==0)
                {
                    // Mode 0 chooses only when tick is 0, that is, once per interval ready frames.
                    reset();
                    selectByPriority();
                }
            }
                break;
            case 1:
            case 2:
            {
                // Modes 1 and 2 try for the next qualifying action on every ready frame, with no
                // tick gating.
                selectNext();
            }
                break;
            default:
                break;
            }
            // tick is taken modulo interval, so interval must not be 0.
            tick = (tick+1)%interval;
        }
    }

    /**
     * 结束当前行为并跳到最后一个行为
     */
    public final void retreat()
    {

        // finishAction(9) advances step and frees the AI. Unless the last action is already
        // current, that action is then performed directly, without checking its conditions.
        finishAction(9);

        if(current!=actions.length-1)
        {
            current = (short)(actions.length-1);
            perform(current);
            ready = false;
        }

    }

    private void selectNext()
    {
        if(!finished)
        // 循环顺序执行，下一步中有满足条件的就执行
        {
            // The search starts at step, keeps current and step moving together and wraps both to
            // 0 past the end. For example, with 4 actions and step 2, the candidates are 2, 3, 0
            // and 1.
            current = (short)step;
            boolean _confirm;
            // One round over the list at most: when no action qualifies, none is performed and the
            // AI stays ready to try again next frame.
            int _tries = actions.length;
            do
            {
                // A null unit or null player skips that list of conditions, which then counts as
                // satisfied.
                _confirm = true;
                // 检查先决条件
                for(int j=0;j<selfConditions[current].length&&null!=unit;j++)
                {
                    // 必须满足
                    if(!unit.checkCondition(selfConditions[current][j]))
                    {
                        _confirm = false;
                        break;
                    }
                }

                for(int j=0;j<playerConditions[current].length&&null!=Game.player&&_confirm;j++)
                {
                    // 必须满足
                    if(!Game.player.checkCondition(playerConditions[current][j]))
                    {
                        _confirm = false;
                        break;
                    }
                }
                if(!_confirm)
                {
                    step++;
                    current++;
                }
                if(current>=actions.length)
                {
                    step = 0;
                    current = 0;
                }
            }
            while(!_confirm&&--_tries>0);
            if(!_confirm)
                return;
            perform(current);
            ready = false;
        }

    }

    /**
     * 找出全行为中，满足条件，并且优先级最高（优先级相同也截取低位）的行为。
     */
    private void selectByPriority()
    {
        // 循环列表执行
        for(int i=actions.length-1;i>=0;i--)
        {
            // Scans from the last action down. Each qualifying action whose priority is at least
            // that of actions[current] becomes current and is performed at once, so one call can
            // run several actions, and ties end on the lower index. For example, after reset with
            // action 0 at priority 2, and actions 3 and 1 both qualifying at priority 5: 3 is
            // performed, then 1 replaces it. An action below priority 2 is never chosen.
            boolean _confirm = true;
            // 检查先决条件
            for(int j=0;j<selfConditions[i].length&&null!=unit;j++)
            {
                // 必须满足
                if(!unit.checkCondition(selfConditions[i][j]))
                {
                    _confirm = false;
                    break;
                }
            }

            for(int j=0;j<playerConditions[i].length&&null!=Game.player&&_confirm;j++)
            {
                // 必须满足
                if(!Game.player.checkCondition(playerConditions[i][j]))
                {
                    _confirm = false;
                    break;
                }
            }
            // 为真，选择优先级高的当前行为
            if(_confirm)
            {
                if(actions[i][1]>=actions[current][1])
                {
                    current = (short)i;
                    perform(current);
                }
            }
        }
    }

    private void perform(int _step)
    {

        // Dispatches on the action type in column 0, using columns 2 and 3 as that type's
        // parameters. Every call ends in setBusy, including types with no case such as 6; update
        // then ends those with event 3 when stat 12 is 0 or 2.
        switch(actions[_step][0])
        {
        case 0:
        {
            // 巡逻
            patrol();
        }
            break;
        case 1:
        {
            // 搜查
            search(actions[_step][2], actions[_step][3]);
        }
            break;
        case 2:
        {
            // 移动到
            if(actions[_step][2]==-1&&actions[_step][3]==-1)
            {
                if(unit.getStat((byte) 19)!=1)
                {
                    targetX = unit.getStat((byte) 25)+((GameUtil.cos(unit.getStat((byte) 10))*unit.getStat((byte) 11))>>8);
                    targetY = unit.getStat((byte) 26)-((GameUtil.sin(unit.getStat((byte) 10))*unit.getStat((byte) 20))>>8);
                    moveTo(targetX, targetY);
                }
                else
                {
                    moveTo(Game.player.getStat((byte) 25), Game.player.getStat((byte) 26));
                }
            }
            else
            {
                moveTo(actions[_step][2]*TileMap.tileWidth+TileMap.tileWidth/2,
                    actions[_step][3]*TileMap.tileHeight+TileMap.tileHeight/2);
            }
        }
            break;
        case 3:
        {
            // 等待
            pause(actions[_step][2]);
        }
            break;
        case 4:
        {
            // 进攻
            unit.setStat((byte) 12, 0);
            attack(actions[_step][2], actions[_step][3]);
        }
            break;
        case 5:
        {
            // 防守
            adjustUnit(actions[_step][2], actions[_step][3]);
        }
            break;
        case 7:
        {
            // 使用物品
            useItem(actions[_step][2], actions[_step][3]);
        }
            break;

        // 侧翼包围
        case 8:
        {
            flank(actions[_step][2], actions[_step][3]);
        }
            break;
        // 启动事件
        case 9:
        {
            startEvent(actions[_step][2], actions[_step][3]);

        }
            break;
        // 逃跑，之后继续执行 11
        case 10:
        {
            flee(actions[_step][2], actions[_step][3]);
        }
        case 11:
        {
            Game.arrange(actions[_step][2], actions[_step][3]);

        }
            break;
        default:
            break;
        }
        setBusy();
    }

    // 启动事件
    private static void startEvent(int _id, int _condition)
    {

        Game.getInstance().startEvent(_id, _condition);
    }

    // 使用物品
    private static void useItem(int _id, int _condition)
    {
        // An id equal to the player's stat 0 targets the player. Otherwise the camera follows the
        // first unit in Game's list whose stat 0 matches, and keeps its old target if none does.
        // The second parameter becomes the camera mode before the map camera is reset and updated.
        if(_id!=Game.player.getStat((byte) 0))
        {
            for(int j=0;j<Game.getInstance().units.size();j++)
            {
                Unit _unit = (Unit)Game.getInstance().units.elementAt(j);
                if(_unit.getStat((byte) 0)==_id)
                {
                    Game.getInstance().camera.setTarget(_unit);
                    break;
                }
            }
        }
        else
        {
            Game.getInstance().camera.setTarget(Game.player);
        }
        Game.map.camera.mode = _condition;
        Game.map.reset();
        Game.map.updateCamera();

    }

    // 侧翼包围
    private void flank(int _x, int _y)
    {
        // Maps the player-to-unit angle into one of four quadrants rotated by 45 degrees. For
        // example, 100 gives (145 % 360) / 90 = 1, which picks (+1, -1), so the goal is (player.x
        // + param1, player.y - param2). Angles from 315 to 359 wrap to quadrant 0.
        int _angle=((GameUtil.angleBetween(Game.player.getStat((byte) 25), Game.player.getStat((byte) 26), unit.getStat((byte) 25), unit.getStat((byte) 26))+45)%360)/90;

        int[][] _direct = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
        int _px = _x*_direct[_angle][0];
        int _py = _y*_direct[_angle][1];

        targetX = _px+Game.player.getStat((byte) 25);
        targetY = _py+Game.player.getStat((byte) 26);
        moveTo(targetX, targetY);
    }

    private void patrol()
    {
        // In view mode 1, or when stat 30 is 8, the direction is a random multiple of 180 degrees;
        // otherwise it is a random multiple of 90. The goal adds the fixed-point cosine times
        // rangeX to homeX and subtracts the sine times rangeY from homeY, so a positive sine moves
        // the goal toward smaller y.
        int _angle = 0;
        if(Game.viewMode==1)
        {
            _angle = GameUtil.randomInt(0, 2)*180;
        }
        else if(unit.getStat((byte) 30)==8)
        {
            _angle = GameUtil.randomInt(0, 2)*180;
        }
        else
        {
            _angle = GameUtil.randomInt(0, 4)*90;
        }
        moveTo(homeX+GameUtil.cos(_angle)*rangeX/256, homeY-GameUtil.sin(_angle)*rangeY/256);
    }

    private void pause(int _interval)
    {
        // While the game is frozen nothing is set, waitTimer included. Otherwise the unit stops
        // (stats 9 and 12 go to 0) and shows the first action in its orientation's block of 17,
        // and update counts the wait down.
        if(Game.isFrozen())
            return;
        unit.setStat((byte) 9, 0);
        unit.setStat((byte) 12, 0);
        byte _orientation = (byte)(0+17*unit.getStat((byte) 4));
        unit.selectAction(_orientation);

        waitTimer = _interval;
    }

    private void moveTo(int _px, int _py)
    {
        // While frozen the target is left unchanged. Otherwise the goal is clamped to
        // 0..mapWidth-1 and 0..mapHeight-1, so x of -5 becomes 0 and x equal to mapWidth becomes
        // mapWidth-1.
        if(Game.isFrozen())
            return;
        // 限制在地图范围内
        if(_px<0)
        {
            _px = 0;
        }
        if(_px>Game.map.mapWidth-1)
        {
            _px = Game.map.mapWidth-1;
        }
        if(_py<0)
        {
            _py = 0;
        }
        if(_py>Game.map.mapHeight-1)
        {
            _py = Game.map.mapHeight-1;
        }

        targetX = _px;
        targetY = _py;

        int _angle = GameUtil.angleBetween(targetX, targetY, unit.getStat((byte) 25), unit.getStat((byte) 26));
        face(_angle);

        // An angle of -1 ends the action at once with event 4 instead of starting a walk. face has
        // already run, and -1 falls into its last branch, giving orientation 3.
        if(_angle==-1)
        {
            finishAction(4);
            return;
        }

        unit.aimAt(_angle, unit.walkSpeed, false);

    }

    private void search(int _maxrange, int _minrange)
    {

        // Moves only while the player's distance is strictly between _minrange and _maxrange. Stat
        // 10 is then set to the direction between them, and the unit steps _minrange from where it
        // stands. Outside that band the action ends with event 6 and a patrol move starts, which
        // perform then marks busy.
        int _distancex=GameUtil.distance(Game.player.getStat((byte) 25), Game.player.getStat((byte) 26),
            unit.getStat((byte) 25), unit.getStat((byte) 26));

        if(_distancex<_maxrange&&_distancex>_minrange)
        {
            int _pdirect = GameUtil.angleBetween(Game.player.getStat((byte) 25), Game.player.getStat((byte) 26),
                unit.getStat((byte) 25), unit.getStat((byte) 26));
            unit.setStat((byte) 10, _pdirect);
            int _px = _minrange*GameUtil.sin(_pdirect)>>8;
            int _py = _minrange*GameUtil.cos(_pdirect)>>8;
            moveTo(unit.getStat((byte) 25)+_px, unit.getStat((byte) 26)+_py);
            return;
        }
        finishAction(6);
        patrol();

    }

    // 防守
    private static void adjustUnit(int _id, int _direction)
    {
        // Looks the unit up by id, stores the second parameter in its savedTimer and registers it
        // with Game. A unit with that id must exist.
        Unit _unit = Game.getInstance().findUnit(_id);
        _unit.savedTimer = _direction;
        Game.register(_unit);
    }

    private void attack(int _id, int _probability)
    {

        // The attack goes ahead only when the roll from randomBelow(100) is below the second
        // parameter. When stat 18's position within its block of 17 is 4 to 10, it fires only
        // outside mode 0; otherwise it always fires. Firing faces the player, selects action 4 +
        // param1 in the orientation's block, sets state 3 and sets stat 9 to 0.
        int _rand = 0;
        _rand = GameUtil.randomBelow(100);

        if(_rand>=_probability)
            return;

        if(unit.getStat((byte) 18)%17>=4&&
            unit.getStat((byte) 18)%17<=10)
        {
            if(mode!=0)
            {
                // 攻击
                int _angle = GameUtil.angleBetween(Game.player.getStat((byte) 25),
                    Game.player.getStat((byte) 26), unit.getStat((byte) 25),
                    unit.getStat((byte) 26));
                face(_angle);
                unit.selectAction(unit.getStat((byte) 4)*17+(4+_id));
                unit.setStat((byte) 12, 3);

                unit.setStat((byte) 9, 0);
            }
        }
        else
        {
            // 攻击
            int _angle = GameUtil.angleBetween(Game.player.getStat((byte) 25),
                Game.player.getStat((byte) 26), unit.getStat((byte) 25),
                unit.getStat((byte) 26));
            face(_angle);
            unit.selectAction(unit.getStat((byte) 4)*17+(4+_id));
            unit.setStat((byte) 12, 3);
            unit.setStat((byte) 9, 0);

            return;
        }

    }

    private void face(int _angle)
    {

        // Turns an angle in degrees into orientation stat 4. In view mode 0, 45..135 gives 0,
        // 136..224 gives 2, 225..315 gives 1, and every other angle, -1 included, gives 3. In any
        // other view mode only 91..270 gives 2, and every other angle gives 3.
        if((_angle>=45)&&(_angle<=135))
        {
            if(Game.viewMode==0)
            {
                unit.setStat((byte) 4, 0);
                return;
            }
            else
            {
                if(_angle>=45&&_angle<=90)
                {
                    unit.setStat((byte) 4, 3);
                    return;
                }
                else if(_angle>90&&_angle<=135)
                {
                    unit.setStat((byte) 4, 2);
                    return;
                }
                else
                {
                    return;
                // 不改变
                }
            }
        }
        else if((_angle>135)&&(_angle<225))
        {
            unit.setStat((byte) 4, 2);
            return;
        }
        else if((_angle>=225)&&(_angle<=315))
        {
            if(Game.viewMode==0)
            {
                unit.setStat((byte) 4, 1);
                return;
            }
            else
            {
                if(_angle>=225&&_angle<=270)
                {
                    unit.setStat((byte) 4, 2);
                    return;
                }
                else if(_angle>270&&_angle<=315)
                {
                    unit.setStat((byte) 4, 3);
                    return;
                }
                else
                {
                    return;
                // 不改变
                }
            }
        }
        else
        {
            unit.setStat((byte) 4, 3);
            return;
        }

    }

    private void flee(int _w, int _h)
    {        
        // 逃跑
        int _distx = 128;
        // A size of -1 falls back to 128. One of four diagonal offsets around the player is picked
        // at random, with x using half the width: sizes -1 and direction 2 give (player.x - 64,
        // player.y - 128).
        if(_w != -1)
        {
            _distx = _w;
        }
        int _disty = 128;
        if(_h != -1)
        {
            _disty = _h;
        }
        int _direction =  GameUtil.randomBelow(4);
        int[][] _angle = { { 1, 1 }, { -1, 1 }, { -1, -1 }, { 1, -1 } };
        moveTo(
            _distx*_angle[_direction][0]/2+Game.player.getStat((byte) 25),
                    _disty*_angle[_direction][1]+Game.player.getStat((byte) 26));
    }

    // //////////////////////////////////////////////////////////////////
    public final void load(DataInputStream _dis)
    {
        // When Game.skipLoading() is true, this returns at once and keeps the current tables.
        if(Game.skipLoading())
            return;
        try
        {
            // Read order: type byte, name in modified UTF-8, then interval, mode and stateFlag
            // bytes, then an action count byte. Each action follows as four shorts (type,
            // priority, param1, param2), then a count byte and three shorts per self condition,
            // then the same layout for player conditions.
            type = _dis.readByte();
            name = _dis.readUTF();
            interval = _dis.readByte();
            mode = _dis.readByte();
            stateFlag = _dis.readByte();

            byte _len = _dis.readByte();
            actions = new short[_len][4];
            selfConditions = new short[_len][][];
            playerConditions = new short[_len][][];
            for(int j=0;j<_len;j++)
            {
                actions[j][0] = _dis.readShort();
                actions[j][1] = _dis.readShort();
                actions[j][2] = _dis.readShort();
                actions[j][3] = _dis.readShort();

                byte _sublen = _dis.readByte();
                selfConditions[j] = new short[_sublen][3];
                for(int k=0;k<_sublen;k++)
                {
                    selfConditions[j][k][0] = _dis.readShort();
                    selfConditions[j][k][1] = _dis.readShort();
                    selfConditions[j][k][2] = _dis.readShort();
                }
                _sublen = _dis.readByte();
                playerConditions[j] = new short[_sublen][3];
                for(int k=0;k<_sublen;k++)
                {
                    playerConditions[j][k][0] = _dis.readShort();
                    playerConditions[j][k][1] = _dis.readShort();
                    playerConditions[j][k][2] = _dis.readShort();
                }
            }
        }
        catch(Exception _err)
        {
            // Any read error is printed and swallowed, leaving the tables filled only up to the
            // failure. A negative count byte also ends up here.
            _err.printStackTrace();
        }
    }

}
