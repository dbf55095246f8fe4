/*
 * Integer formulas for combat, levelling and item values, most of them scaled by the shared static
 * modifiers table. That table is indexed by the INDEX_ constants and sized to
 * Talent.effectNames.length. A modifier m is applied as a percentage, value * (100 + m) / 100, and
 * integer division truncates each step. Modifiers are bytes, so each lies between -128 and 127,
 * and all of them start at zero, which leaves most scalings unchanged until something fills the
 * table.
 */
package unnamed;

public final class GameFormulas
{
	// indices into modifiers.
	public static int INDEX_ATTACK = 0;
	public static int INDEX_SPEED = 1;
	public static int INDEX_CRIT = 2;
	public static int INDEX_DEFENSE = 3;
	public static int INDEX_MANA = 4;
	public static int INDEX_DAMAGE_BASE = 5;
	public static int INDEX_WEAPON = 8;
	public static int INDEX_ARMOR = 9;
	public static int INDEX_MAGIC = 10;
	public static int INDEX_RANGE = 11;
	public static int INDEX_RESIST = 12;
	public static int INDEX_LUCK = 13;
	public static int INDEX_GOLD = 15;
	public static int INDEX_ITEM = 16;
	public static int INDEX_SKILL = 17;
	public static int INDEX_HEAL = 18;
	public static int INDEX_ESCAPE = 19;

	public static final int baseScale() { return 100; }
	public static byte[] modifiers = new byte[Talent.effectNames.length];

	public static final int calcMaxHp(int level) {
		// Example: level 2 gives base 250, and a defense modifier of 20 makes it 250 * 120 / 100 =
		// 300.
		int base = 150 + (50 * level);
		return (base * (100 + modifiers[INDEX_DEFENSE])) / 100;
	}
	public static final int calcSpeed(int level) {
		int base = 32 + (3 * level);
		int interim = (base * (100 + modifiers[INDEX_SPEED])) / 100;
		// Example: level 4 with modifier 0 gives 44, then 44 / 3 = 14.
		return interim/3;
	}
	public static final int calcMana(int level) {
		int base = 5 + (5 * level);
		return (base * (100 + modifiers[INDEX_MANA])) / 100;
	}

	public static final int calcAttack(int base) { return (base * (100 + modifiers[INDEX_ATTACK])) / 100; }
	public static final int reduceByResist(int damage) { return (damage * (100 - modifiers[INDEX_RESIST])) / 100; }
	/**
	 * Returns only the bonus part, value * m / 100, not value plus bonus, so it is 0 while the
	 * modifier is 0; the next method reads INDEX_ITEM.
	 */
	public static final int scaleByLuckBonus(int value) { return value * modifiers[INDEX_LUCK] / 100; }
	public static final int scaleByGoldBonus(int value) { return value * modifiers[INDEX_ITEM] / 100; }
	public static final int scaleByCritical(int value) { return (value * (100 + modifiers[INDEX_CRIT])) / 100; }




	/**
	 * Example: level 0 needs 20 * 4 + 220 = 300.
	 */
	public static final int calcExperience(int level) { return 20 * (level + 2) * (level + 2) + 220; }
	public static final int calcDamage(int level, int def, int str, int type, int sp)
	{
		int calc, d = GameUtil.randomBelow(3);
		// str squared keeps the sign of str (str -3 adds -9); sp 0 also adds the INDEX_GOLD
		// modifier. Example with d 0: level 10, def 20, str 3, sp 1 gives 10 * 89 * 9 / 1000 = 8.
		calc = (level * (100 - def + (sp == 0?modifiers[INDEX_GOLD]:0) + (str * str)*(str<0?-1:1) )* (d + 9) )/1000;
		// The floor of 1 keeps the type bonus and modifier steps working on a positive value.
		if (calc <= 0) calc = 1;
		// Type adds 10 percent per step: type 2 turns 8 into 8 + 1 = 9.
		int bonus = calc * (type * 10) / 100;
		calc = calc + bonus;
		return calc * (100 + (sp == 0 ? modifiers[INDEX_DAMAGE_BASE + type] : 0)) / 100;
	}
	/**
	 * level must stay below 100; 100 divides by zero. Example: level 50 gives 50000 / 50 + 1 =
	 * 1001.
	 */
	public static final int calcDelay(int level) { return 1000 * level / (100 - level) + 1; }
	/**
	 * Example: def 1000 gives 50; for non-negative def the result stays below 100.
	 */
	public static final int calcReduction(int def) { return (100 * def) / (def + 1000); }
	public static final int clampMinimum(int dmg, int def)
	{
		// Example: dmg 2 and def 3 give 8, which is raised to the floor of 10.
		int result = dmg + (2 * def);
		if (result < 10) return 10;
		return result;
	}
	public static final int scaleByLevelOffset(int baseXp, int offset) {
		// Offsets 4 to 8 lose 10 percent per step (offset 5 halves the value); -8 to -1 gain 10
		// percent per step (offset -2 gives 120 percent); any other offset returns 1.
		if (offset >= 0 && offset <= 3) return baseXp;
		if (offset > 3 && offset < 9) return baseXp * (100 - 10 * offset) / 100;
		if (offset > -9 && offset < 0) return baseXp * (100 - 10 * offset) / 100;
		return 1;
	}

	public static final int calcCombo(int baseDamage, int level, int strength) {
		// Example: base 10, level 4, strength 3 gives 10 * 3 + 10 * 1 * 3 = 60; strength 1 adds
		// nothing, because 1 / 2 truncates to 0.
		return (baseDamage * (1 + (level/2))) + (baseDamage * (strength/2) * strength);
	}

	/** max HP for the given rank, scaled by type.
	* @param rank rank used for the base value.
	* @param type selects the type factor.
	* @param multiplier if true, the base value is returned without the type factor.
	*/
	public static final int calcMaxHpByRank(int rank, int type, boolean multiplier) {
		// Example: rank 5 gives 125, and type 3 then gives 1500.
		int result = 100 + (rank * rank);
		if (multiplier) return result;
		switch (type)	{
			case 0: return result * 6;
			case 1: return result * 3;
			case 2: return result * 4;
			case 3: return result * 12;
			case 4: return result * 90;
			default: break;
		}
		return result;
	}
	/** value for the given rank, scaled by type and rarity.
	* @param rank rank used for the base value.
	* @param type selects the type factor.
	* @param rarity 8 or 9 triples the result.
	*/
	public static final int calcExpForLevel(int rank, int type, int rarity) {
		int result = 0;
		// Three rank bands: rank 10 gives (1600 + 1000) / 100 = 26, rank 35 gives 980 - 945 + 250
		// = 285, and rank 40 gives 1600 - 160 - 1 = 1439.
		if (rank < 30) { result = (rank * rank * 16 + 1000)/100; }
		else if (rank >= 30 && rank < 40) {
			result = ((rank * rank * 8)/10) - (rank * 27) + 250; }
		else { result = (rank * rank) - (4 * rank) - 1; }
		switch(type) { //bonus based on type setting.
			case 0: result *= 2; break;
			case 1: result *= 3; break;
			case 2: result *= 2; break;
			case 3: result *= 4; break;
			case 4: result *= 5; break;
			default: break;
		}
		switch(rarity) {
			case 8: case 9: result = result * 3; break;
			default: break;
		}
		int reaction = 1;
		return result * reaction;
	}

	public static final int calcSlots(int type)	{
		// 25 covers type 0 and every type not listed.
		int result = 25;
		switch (type)	{
			case 1: result = 20; break;
			case 2: case 3: result = 30; break;
			case 4: result = 40; break;
			default: break;
		}
		return result;
	}

public static final int applyItemBonus(int type, int value, int bonus, int s)
	{
		switch(type)
		{
			// Two truncating steps: value 100 with bonus 1 becomes 100 * 175 / 100 = 175, and with
			// modifier 0 it stays 175. A nonzero s skips the modifier, and types outside 0 to 3
			// return value unchanged.
			case 0: value =  value * (155+bonus*20) /100 * (100 + (s==0?modifiers[INDEX_WEAPON]:0))/100; break;
			case 1: value =  value * (135+bonus*25) /100*(100 + (s==0?modifiers[INDEX_ARMOR]:0))/100;  break;
			case 2: value =   value * (90+bonus*30) /100 * (100 + (s==0?modifiers[INDEX_MAGIC]:0))/100; break;
			case 3: value =  value * (120+bonus*30) /100 * (100 + (s==0?modifiers[INDEX_RANGE]:0))/100; break;

			default:break;
		}
		return value ;
	}
}
