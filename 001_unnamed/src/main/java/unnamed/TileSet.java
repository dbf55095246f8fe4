package unnamed;

public final class TileSet
{
	/**
	* 编号
	*/
	public int id=-1;

	/**
	* 图集在游戏内部存在的数量
	*/
	public static int instanceCount=0;

	/**
	* 构造函数
	*/
	public TileSet(int id)
	{
		this.id=id;
		instanceCount++;
	}

	/**
	* 贴图集的标注
	*/
	public short[][] frameTable;
	/**
	* 贴图集的标注
	*/
	public byte[] flags;
	/**
	* 贴图集的背景层贴图顺序表
	*/
	public short[][] backLayer;
	/**
	* 贴图集中层贴图绘制顺序的数组
	*/
	public short[][] midLayer;
	/**
	* 贴图集的前景层贴图顺序表
	*/
	public short[][] frontLayer;
	/**
	* 贴图集的顶层贴图顺序表
	*/
	public short[][] topLayer;

	/**
	* 获取在图集的一运动方向类中，组合图片的总时间
	*/
	public final int totalDuration(int actionIndex)
	{
		int count=0;
		// Rows hold pairs, and the second of each pair is summed, e.g. {5,3,6,4} gives 7; an
		// odd-length row throws.
		for(int l=0;l<frameTable[actionIndex].length;l+=2)
		{
			count+=frameTable[actionIndex][l+1];
		}
		return count;
	}
}
