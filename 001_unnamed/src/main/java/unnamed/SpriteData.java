/*
 * Holds one animation sheet: per action, a sequence of frame and time pairs, plus each frame's
 * parts and boxes. count is raised by each constructor call, so it shows how many were built since
 * the last reset.
 */
package unnamed;

public final class SpriteData
{
	/**
	* 编号
	*/
	public int id=-1;

	/**
	* 图集在游戏内部存在的数量
	*/
	public static int count=0;

	/**
	* 构造函数
	*/
	public SpriteData(int id)
	{
		this.id=id;
		count++;
	}

	/**
	* 动作序列：每行为（帧号，停留时长）对
	*/
	public short[][] sequences;
	/**
	* 动作序列的动作代码（方向*17+姿势）
	*/
	public byte[] actionCodes;
	/**
	* 每帧的组成部分，每部分5个short：图集项、x、y、变换、帧
	*/
	public short[][] frameParts;
	/**
	* 每帧的身体框
	*/
	public short[][] bodyBoxes;
	/**
	* 每帧的受击框（脚下）
	*/
	public short[][] hitBoxes;
	/**
	* 每帧的攻击框
	*/
	public short[][] attackBoxes;

	/**
	* 获取在图集的一运动方向类中，组合图片的总时间
	*/
	public final int totalDuration(int actionIndex)
	{
		// Adds every second entry, the times; a row {3, 2, 4, 5} lasts 2 + 5 = 7.
		int count=0;
		for(int l=0;l<sequences[actionIndex].length;l+=2)
		{
			count+=sequences[actionIndex][l+1];
		}
		return count;
	}
}
