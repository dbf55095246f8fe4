/*
 * Holds a stream-loaded trigger: rows of stat comparisons, a charge count, a numeric range and
 * descriptive fields. read fills everything in a fixed order. apply then tests a unit against the
 * prerequisite and trigger rows and, while charges remain, runs the effect chosen by actionCode.
 * copy and withCharges make deep copies, isInRange tests a value against the range widened by
 * player count and kept within 0..1000, and checkAreas reports the first area row the unit fails.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 事件触发器
 * 
 */
public final class EventTrigger
{

    // //////////////////内容/////////////////////////////////////

    public short[][]                  triggerChecks;

    /**
     * Starts as an empty array so checkAreas and copy work before read runs. triggerChecks and
     * prerequisites stay null until read, and both apply and copy need them set.
     */
    public short[][]                  areaChecks        = new short[0][3];

    /**
     * Also starts empty; each row holds two shorts, as read from the stream.
     */
    public short[][]                  zoneChecks        = new short[0][2];

    // /////////////////////状态/////////////////////////

    /**
     * 先决条件
     * 
     */
    public short[][]                  prerequisites;

    // //////////////////效果/////////////////

    public byte                       targetId;

    // 剩余次数
    public short                      charges;

    public short                      priority;

    public byte                       category;

    public short                      rangeLow;

    public byte                       extra;

    public String                     label;

    public String                     description;

    public short                      group;

    public byte                       level;

    public short                      rangeHigh;

    public byte                       actionCode;

    public byte                       sortKey;

    public EventTrigger()
    {
    }

    public final short getTargetId()
    {
        return targetId;
    }

    public final void setCharges(int i)
    {
        charges = (short)i;
    }

    public final short getLevel()
    {
        return level;
    }

    /**
     * 检查先决条件和触发条件，满足时执行对应效果。
     * 
     * @param _unit
     * @return 剩余次数，条件不满足或次数用完时为-1
     */
    public final int apply(Unit _unit)
    {
        // Once charges is 0 or below, nothing happens and -1 is returned. Every prerequisite row,
        // then every trigger row, must pass compareStat with that row's three columns as
        // arguments, or -1 is returned.
        if(charges>0)
        {
            for(int j=0;j<prerequisites.length;j++)
            {
                if(!_unit.compareStat((byte)prerequisites[j][0], (byte)prerequisites[j][1], prerequisites[j][2]))
                {
                    return -1;
                }

            }
            for(int j=0;j<triggerChecks.length;j++)
            {
                if(!_unit.compareStat((byte)triggerChecks[j][0], (byte)triggerChecks[j][1], triggerChecks[j][2]))
                {
                    return -1;
                }

            }

            // Code 14 resets the map, drops the unit's animation data unless Game keeps that slot,
            // and respawns the unit, leaving charges untouched. Codes 9, 10, 12 and 15 use one
            // charge and remove one item of targetId from the unit, showing the label with a
            // shared string when the last charge goes. The remaining count is returned (3 becomes
            // 2); any other code returns it unchanged.
            switch(actionCode)
            {
            case 14:
            {
                Game.map.reset();

                if(!Game.getInstance().isSlotKept(_unit.animation.dataIndex))
                {
                    Game.animationData[_unit.animation.dataIndex] = null;

                }

                _unit.respawn(true, true);
            }
                break;
            case 12:
            case 9:
            case 10:

            case 15:
            {
                charges--;
                if(charges==0)
                {
                    Game.textPanel.showLabel("[^"+label.length()+"FF0000"+label+Game.strings[124]);
                }
                _unit.removeItemById((short)targetId, 1);
            }
                break;
            default:
                break;
            }
            return charges;
        }
        return -1;
    }

    public static EventTrigger withCharges(EventTrigger source, short newCharges)
    {
        // Deep copy of source with only charges replaced.
        EventTrigger trigger = copy(source);
        trigger.charges = newCharges;
        return trigger;
    }

    /**
     * 完全Copy一个Triger
     * 
     * @param _eventTrigger
     * @return
     */
    public static EventTrigger copy(EventTrigger _eventTrigger)
    {
        // Each row of the four check tables gets its own array, so changing a copy's conditions
        // leaves the source intact. label and description share the same immutable String objects.
        // triggerChecks and prerequisites must be non-null.
        EventTrigger _content = new EventTrigger();

        _content.triggerChecks = new short[_eventTrigger.triggerChecks.length][];
        for(int j=0;j<_eventTrigger.triggerChecks.length;j++)
        {
            _content.triggerChecks[j] = new short[_eventTrigger.triggerChecks[j].length];
            System.arraycopy(_eventTrigger.triggerChecks[j], 0, _content.triggerChecks[j], 0,
                _eventTrigger.triggerChecks[j].length);
        }

        _content.areaChecks = new short[_eventTrigger.areaChecks.length][];
        for(int j=0;j<_eventTrigger.areaChecks.length;j++)
        {
            _content.areaChecks[j] = new short[_eventTrigger.areaChecks[j].length];
            System.arraycopy(_eventTrigger.areaChecks[j], 0, _content.areaChecks[j], 0,
                _eventTrigger.areaChecks[j].length);
        }

        _content.zoneChecks = new short[_eventTrigger.zoneChecks.length][];
        for(int j=0;j<_eventTrigger.zoneChecks.length;j++)
        {
            _content.zoneChecks[j] = new short[_eventTrigger.zoneChecks[j].length];
            System.arraycopy(_eventTrigger.zoneChecks[j], 0, _content.zoneChecks[j], 0,
                _eventTrigger.zoneChecks[j].length);
        }

        _content.prerequisites = new short[_eventTrigger.prerequisites.length][];
        for(int j=0;j<_eventTrigger.prerequisites.length;j++)
        {
            _content.prerequisites[j] = new short[_eventTrigger.prerequisites[j].length];
            System.arraycopy(_eventTrigger.prerequisites[j], 0, _content.prerequisites[j], 0,
                _eventTrigger.prerequisites[j].length);
        }

        _content.targetId = _eventTrigger.targetId;
        _content.charges = _eventTrigger.charges;
        _content.category = _eventTrigger.category;
        _content.actionCode = _eventTrigger.actionCode;
        _content.priority = _eventTrigger.priority;
        _content.extra = _eventTrigger.extra;
        _content.label = _eventTrigger.label;
        _content.description = _eventTrigger.description;
        _content.group = _eventTrigger.group;
        _content.level = _eventTrigger.level;
        _content.rangeLow = _eventTrigger.rangeLow;
        _content.rangeHigh = _eventTrigger.rangeHigh;
        _content.sortKey = _eventTrigger.sortKey;

        return _content;
    }

    public final boolean isInRange(int _targetId, int _players)
    {
        {
            // The window [rangeLow, rangeHigh] widens by 50 per player on each side, then shifts
            // back inside 0..1000 keeping its width. For example, 100..200 with 3 players becomes
            // -50..350, shifted to 0..400; 900..980 with 1 player becomes 850..1030, shifted to
            // 820..1000. The first parameter is the value tested, inclusive at both ends.
            int _zonelow = rangeLow-_players*50;
            int _zoneHigh = rangeHigh+_players*50;
            if(_zonelow<0)
            {
                _zoneHigh = _zoneHigh-_zonelow;
                _zonelow = 0;

            }
            if(_zoneHigh>1000)
            {
                _zonelow = _zonelow-(_zoneHigh-1000);
                _zoneHigh = 1000;
            }

            if(_targetId>=_zonelow&&_targetId<=_zoneHigh)
            {
                return true;
            }

            return false;
        }

    }

    /**
     * 从数据流读取触发器
     * 
     * @param _dis
     */
    public final boolean read(DataInputStream _dis)
    {
        try
        {
            // Counts are signed bytes. The order is trigger checks, label, description,
            // prerequisites, then targetId, charges, group, priority, category, actionCode and
            // extra as shorts, one short that is read and dropped, then sortKey, rangeLow,
            // rangeHigh and level. Area checks (three shorts each) and zone checks (two shorts
            // each) come last. Fields stored as bytes keep only the low 8 bits of their short.
            byte _len = _dis.readByte();
            triggerChecks = new short[_len][3];
            for(int j=0;j<_len;j++)
            {
                triggerChecks[j][0] = _dis.readShort();
                triggerChecks[j][1] = _dis.readShort();
                triggerChecks[j][2] = _dis.readShort();
            }

            label = _dis.readUTF();

            description = _dis.readUTF();

            _len = _dis.readByte();
            prerequisites = new short[_len][3];
            for(int j=0;j<_len;j++)
            {
                prerequisites[j][0] = _dis.readShort();
                prerequisites[j][1] = _dis.readShort();
                prerequisites[j][2] = _dis.readShort();
            }

            targetId = (byte)_dis.readShort();

            charges = _dis.readShort();
            group = _dis.readShort();
            priority = _dis.readShort();
            category = (byte)_dis.readShort();
            actionCode = (byte)_dis.readShort();
            extra = (byte)_dis.readShort();
            _dis.readShort();
            sortKey = (byte)_dis.readShort();

            rangeLow = _dis.readShort();
            rangeHigh = _dis.readShort();
            level = (byte)_dis.readShort();

            _len = _dis.readByte();
            areaChecks = new short[_len][3];
            for(int j=0;j<areaChecks.length;j++)
            {
                for(int k=0;k<areaChecks[j].length;k++)
                {
                    areaChecks[j][k] = _dis.readShort();
                }
            }

            _len = _dis.readByte();
            zoneChecks = new short[_len][2];
            for(int j=0;j<zoneChecks.length;j++)
            {
                for(int k=0;k<zoneChecks[j].length;k++)
                {
                    zoneChecks[j][k] = _dis.readShort();
                }
            }

            return true;
        }
        catch(Exception _err)
        {
            // On any exception, including a negative count or end of stream, the trace is printed
            // and false is returned. Fields are set only up to the failure.
            _err.printStackTrace();
            return false;
        }
    }

    /**
     * 检查区域条件。
     * 
     * @param _unit
     * @return 检查结果，0为可以使用，负数为第一个不满足的条件（-1-序号）
     */
    public final int checkAreas(Unit _unit)
    {
        // Checks run in order and stop at the first failure, so if rows 0 and 1 pass and row 2
        // fails, the result is -3. An empty list returns 0.
        for(int j=0;j<areaChecks.length;j++)
        {
            if(!_unit.compareStat((byte)areaChecks[j][0], (byte)areaChecks[j][1], areaChecks[j][2]))
            {
                return -1-j;
            }
        }
        return 0;
    }

}
