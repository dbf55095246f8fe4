/*
 * Static integer formulas for stat values, costs, experience and rewards; most multiply a base
 * curve by a percentage bonus read from the shared static bonuses array, indexed by the constants
 * below. The array starts all zero, so each formula returns its base curve until other code fills
 * in bonuses. Division is integer and truncates after each step.
 */
package unnamed;

public final class Formulas
{
	/**
	 * Indexes into bonuses; each must stay below Talent.statNames.length, the array's size.
	 */
	public static int DEFENSE_BONUS = 0;
	public static int SPEED_BONUS = 1;
	public static int HEAL_BONUS = 2;
	public static int ATTACK_BONUS = 3;
	public static int CRIT_BONUS = 4;
	public static int RANGED_BONUS = 5;
	public static int MAGIC_BONUS = 6;
	public static int SUPPORT_BONUS = 7;
	public static int TRAP_BONUS = 8;
	public static int ENEMY_REDUCTION = 9;
	public static int HEAL_SCALING = 10;
	public static int SKILL_BONUS = 11;

	public static int[] bonuses = new int[Talent.statNames.length];
	
	public static int attackPower(int level)
	{
		// Level 2 gives 250 before the bonus; an attack bonus of 20 makes it 250 * 120 / 100 =
		// 300.
		return (150 + 50 * level) * (100 + bonuses[ATTACK_BONUS]) / 100;
	}
	
	public static int accuracy(int level)
	{
		return (45 + 20 * level) * (100 + bonuses[SKILL_BONUS]) / 100;
	}
	
	public static int initiative(int level)
	{
		// Halved after the bonus: level 4 gives 50 * 100 / 100 / 2 = 25.
		return (46 + 1 * level) * (100 + bonuses[SPEED_BONUS]) / 100 / 2;
	}

	public static int critChance(int level)
	{
		return (5 + 5 * level) * (100 + bonuses[CRIT_BONUS]) / 100;
	}
	
	public static int defenseValue(int level)
	{
		return level * (100 + bonuses[DEFENSE_BONUS]) / 100;
	}
	
	public static int damageTaken(int level)
	{
		return level * (100 - bonuses[ENEMY_REDUCTION]) / 100;
	}
	
	public static int healAmount(int level)
	{
		// Scales by the bonus alone, with no base of 100, so a zero heal-scaling bonus yields 0.
		return level * (bonuses[HEAL_SCALING]) / 100;
	}
	
	public static int magicPower(int level)
	{
		return level * (100 + bonuses[HEAL_BONUS]) / 100;
	}
	
	public static int experienceNeeded(int level)
	{
		return 20 * (level + 2) * (level + 2) + 220;
	}

	public static int damageRoll(int power, int defense, int accuracy)
	{
		int damage = 0;
		// Squares accuracy but keeps its sign, so -3 gives -9 and 3 gives 9.
		int accuracyMod = accuracy * accuracy * (accuracy < 0 ? -1 : 1);
		// Power 100, defense 20, accuracy 3 and a roll of 1 give 100 * 89 * 10 / 1000 = 89.
		damage = power * (100 - defense + accuracyMod) * (9 + GameUtils.randomInt(3)) / 1000;
		
		// Every hit does at least 1 damage, even when defense outweighs power.
		if(damage <= 0)
			damage = 1;
		return damage;
	}
	
	public static int reverseDefense(int defense)
	{
		// Defense 50 gives 50 * 1000 / 50 + 1 = 1001.
		return defense * 1000 / (100 - defense) + 1;
	}
	
	public static int percentOf(int value)
	{
		// Rises toward 100 but never reaches it: 1000 gives 50.
		return value * 100 / (value + 1000);
	}
	
	public static int minimumValue(int base, int value)
	{
		int min = base + value * 2; 
		if(min < 10)
			min = 10;
		return min;
	}
	
	public static int scaleByTier(int value, int tier)
	{
		// Tiers 0 to 3 are unchanged, 4 to 8 lose 10% per tier (tier 5 gives half), -8 to -1 gain
		// 10% per step below zero (tier -2 gives 120%), and any other tier returns 1.
		if(tier >= 0 && tier <= 3)
			return value;
		else if(tier > 3 && tier < 9)
			return value * (100 - 10 * tier) / 100;
		else if(tier > -9 && tier < 0)
			return value * (100 - 10 * tier) / 100;
		
		return 1;
		
	}
	
	public static int totalCost(int base, int tier, int ranks)
	{
		// Base 10, tier 3, 2 ranks: 10 * 2 + 10 * 4 = 60.
		return base * (1 + tier / 2) + base * ranks * ranks;
	}
	
	public static int expCurve(int x)
	{
		return 900 * x * x - 35 * x - 35 + 170;
	}
	
	public static int rankCost(int rank, int type)
	{
		// Rank 10 gives 200, and type 0 makes it 1200; an unlisted type keeps the unmultiplied
		// cost.
		int cost = rank * rank + 100;
		
		switch(type)
		{
		case 0:
			cost *= 6;
			break;
		case 1:
			cost *= 3;
			break;
		case 2:
			cost *= 4;
			break;
		case 3:
			cost *= 12;
			break;
		case 4:
			cost *= 90;
		}
		
		return cost;
	}
	
	public static int rewardGold(int level, int type)
	{
		int bonus = 0;
		int gold = 0;
		
		// Three level bands: level 10 gives 26 and level 30 gives 160; type 1 then doubles 26 to
		// 52.
		if(level < 30)
			gold = (16 * level * level + 100 * 10) / 100;
		else if(level >= 30 && level < 40)
			gold = 8 * level * level / 10 - 27 * level + 250;
		else
			gold = level * level - 4 * level - 1;
		
		switch(type)
		{
		case 0:
			gold /= 2;
			break;
		case 1:
			gold *= 2;
			break;
		case 2:
			gold /= 2;
			break;
		case 3:
			gold *= 3;
			break;
		case 4:
			gold *= 5;
			break;
		}
		
		// With bonus fixed at 0 the final factor is 1.
		bonus = 0;
		
		return gold * (1 + bonus);
	}
	
	public static int baseRange(int equipType)
	{
		// Equip types other than 1 to 4 keep 25.
		int base = 25;
		switch(equipType)
		{
		case 1:
			base = 20;
			break;
		case 2:
			base = 30;
			break;
		case 3:
			base = 30;
			break;
		case 4:
			base = 40;
			break;	
		}
		
		return base;
	}
	
	public static int applyTierBonus(int type, int value, int tier)
	{
		switch(type)
		{
		case 0:
			// Value 100 at tier 1 gives 175 before the ranged bonus; an unlisted type returns the
			// value unchanged.
			value = value * (155 + tier * 20) / 100 * (100 + bonuses[RANGED_BONUS]) / 100;
			break;
		case 1:
			value = value * (135 + tier * 25) / 100 * (100 + bonuses[MAGIC_BONUS]) / 100;
			break;
		case 2:
			value = value * (90 + tier * 30) / 100 * (100 + bonuses[SUPPORT_BONUS]) / 100;
			break;
		case 3:
			value = value * (120 + tier * 30) / 100 * (100 + bonuses[TRAP_BONUS]) / 100;
			break;
		}

		return value;
	}
}
