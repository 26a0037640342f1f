/*
 * Builds a complete 16 by 16 stage from fixed tables, a set of loaded models and the caller's
 * textures. build loads nine road figures and 54 scenery figures through AssetLoader, textures
 * them, and wraps them in FigureBinding entities: one road entity per cell chosen by
 * CELL_KIND_TABLE and one scenery entity per cell chosen by CELL_MODEL_TABLE. Many bindings wrap
 * the same Figure, so geometry is shared while each binding carries its own rotation. Alongside
 * the entities it builds, per kind 0 to 18, a set of collision walls and a RoadLink guide, all in
 * cell coordinates from -2048 to 2048. Everything is handed to StageData together with a copy of
 * the per-cell kind codes.
 */
import stage.Wall;
import stage.TriangleWall;
import stage.StageData;
import stage.EdgeWall;
import stage.RoadLink;
import stage.FlatWall;
import stage.CurveWall;
import stage.CornerWall;
import stage.SideWall;
import engine.AssetLoader;
import engine.Entity;
import engine.FigureBinding;

import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * 3Dステージ構築
 */
public final class StageBuilder {

    /**
     * Public numbering of cell kinds 0 to 18, the same values stored in CELL_KIND_TABLE; build
     * itself switches on the private KIND_ constants, whose values 0 to 18 coincide with these.
     */
    public static final int CELL_EMPTY_A              = 0;
    public static final int CELL_STRAIGHT_A               = 1;
    public static final int CELL_STRAIGHT_B             = 2;
    public static final int CELL_CURVE_A          = 3;
    public static final int CELL_CURVE_B = 4;
    public static final int BRIDGE_A = 5;
    public static final int BRIDGE_B = 6;
    public static final int TUNNEL_A = 7;
    public static final int TUNNEL_B = 8;
    public static final int TURN_A   = 9;
    public static final int TURN_B   = 10;
    public static final int CELL_JUNCTION  = 11;
    public static final int CELL_CROSS     = 12;
    public static final int CELL_END       = 13;
    public static final int CELL_MAP_E      = 14;
    public static final int CELL_MAP_F      = 15;
    public static final int CELL_MAP_G      = 16;
    public static final int CELL_WATER      = 17;
    public static final int CELL_BLANK	    = 18;
    
    /**
     * One kind code per cell, read by index 0 to 255 in two loops, so it must hold at least 256
     * entries (16 by 16 as passed to StageData). A code of 18 or more gets no road entity; codes 0
     * to 17 each select a road figure and rotation, and every code also indexes the 19 wall sets
     * and 19 guides built below.
     */
    public static final int[] CELL_KIND_TABLE = new int[]
    {
    	18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 3, 1, 1, 1, 7, 1,
    	7, 1, 7, 7, 13, 12, 11, 5, 18, 18, 0, 18, 18, 18, 0, 18, 8, 1, 10, 0, 18, 18, 3, 9, 5, 18, 0, 18, 18, 3, 2,
    	1, 2, 1, 2, 10, 18, 18, 0, 18, 0, 18, 0, 18, 3, 6, 0, 18, 0, 18, 0, 0, 18, 18, 0, 18, 0, 18, 0, 18, 0, 18,
    	8, 1, 2, 1, 2, 2, 17, 18, 4, 1, 10, 18, 0, 18, 0, 18, 0, 18, 0, 18, 0, 0, 18, 18, 18, 18, 0, 18, 8, 1, 9, 1,
    	2, 1, 2, 1, 2, 2, 14, 16, 15, 1, 10, 18, 0, 18, 18, 18, 0, 18, 0, 18, 0, 4, 5, 18, 18, 18, 0, 18, 0, 18, 18,
    	18, 8, 1, 9, 1, 10, 18, 0, 18, 18, 18, 0, 18, 0, 18, 18, 18, 0, 18, 18, 18, 0, 18, 0, 18, 3, 17, 0, 18, 8,
    	1, 1, 1, 2, 1, 1, 1, 2, 1, 6, 18, 0, 18, 0, 18, 0, 18, 18, 18, 0, 18, 18, 18, 0, 18, 18, 18, 4, 5, 0, 18, 0,
    	18, 18, 18, 0, 18, 18, 18, 0, 18, 18, 18, 18, 0, 0, 18, 4, 1, 1, 1, 9, 1, 1, 1, 9, 1, 13, 12, 11, 9, 6, 18,
    	18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18
    };
    
    /**
     * Codes 0 to 17 are matched in the road switch, 18 (KIND_ARCH) is the cutoff above which a
     * cell gets no road model, and the full run 0 to 53 also counts the scenery figures loaded
     * into objs.
     */
    private static final int KIND_NONE      = 0;
    private static final int KIND_STRAIGHT = 1;
    private static final int KIND_ROAD_SIDE = 2;
    private static final int KIND_CURVE   = 3;
    private static final int KIND_BRIDGE     = 4;
    private static final int KIND_TUNNEL   = 5;
    private static final int KIND_TURN    = 6;
    private static final int KIND_TRACK    = 7;
    private static final int KIND_GATE = 8;
    private static final int KIND_OPEN     = 9;
    private static final int KIND_PLATFORM = 10;
    private static final int KIND_SLOPE    = 11;
    private static final int KIND_CORNER   = 12;
    private static final int KIND_SIGN      = 13;
    private static final int KIND_PILLAR    = 14;
    private static final int KIND_WALL     = 15;
    private static final int KIND_PARK = 16;
    private static final int KIND_SHELTER = 17;
    private static final int KIND_ARCH     = 18;
    private static final int KIND_BRIDGE_END = 19;
    private static final int KIND_RAMP  = 20;
    private static final int KIND_DECK  = 21;
    private static final int KIND_HALF  = 22;
    private static final int KIND_ROAD  = 23;
    private static final int KIND_LANE  = 24;
    private static final int KIND_EDGE  = 25;
    private static final int KIND_CAP   = 26;
    private static final int KIND_MID   = 27;
    private static final int KIND_FENCE = 28;
    private static final int KIND_SAS   = 29;
    private static final int KIND_JOIN  = 30;
    private static final int KIND_LOOP  = 31;
    private static final int KIND_BASE  = 32;
    private static final int KIND_SHIP_STERN_2 = 33;
    private static final int KIND_ANGLE  = 34;
    private static final int KIND_ARC   = 35;
    private static final int KIND_STEP  = 36;
    private static final int KIND_CELL  = 37;
    private static final int KIND_HEAD  = 38;
    private static final int KIND_SIGN_04  = 39;
    private static final int KIND_ITEM = 40;
    private static final int KIND_SIGN_06  = 41;
    private static final int KIND_CONE   = 42;
    private static final int KIND_ALT  = 43;
    private static final int KIND_UNIT    = 44;
    private static final int KIND_SKYSCRAPER_1 = 45;
    private static final int KIND_ANY  = 46;
    private static final int KIND_GAS_STATION = 47;
    private static final int KIND_TOWN_HALL   = 48;
    private static final int KIND_DOOR = 49;
    private static final int KIND_BOX      = 50;
    private static final int KIND_QUAY = 51;
    private static final int KIND_CRANE_2   = 52;
    private static final int KIND_GRID     = 53;

    /**
     * 54, the length of objs; CELL_MODEL_TABLE uses this value itself as the marker for a cell
     * with no scenery.
     */
    public static final int MODEL_COUNT = KIND_GRID + 1;

    /**
     * Scenery figure index per cell, read for indexes 0 to 255. Values 0 to 53 pick objs[value];
     * 54, equal to MODEL_COUNT, leaves the cell's scenery entry null. For example an entry of 51
     * wraps objs[51], loaded from wasser.mbac.
     */
    private static final int[] CELL_MODEL_TABLE = new int[]
    {
    		54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 51, 54, 54, 54, 54, 54, 49, 54, 49,
    		40, 2, 44, 4, 44, 41, 4, 51, 4, 4, 4, 54, 0, 50, 50, 50, 6, 54, 0, 47, 45, 0, 54, 51, 10, 11, 52, 54, 54,
    		50, 16, 54, 6, 54, 45, 45, 15, 26, 54, 51, 12, 54, 33, 54, 0, 50, 54, 54, 6, 46, 54, 46, 45, 0, 54, 51, 14,
    		54, 35, 54, 54, 50, 49, 50, 6, 54, 8, 45, 45, 54, 54, 51, 53, 13, 31, 54, 0, 50, 49, 50, 3, 46, 54, 54, 45,
    		0, 24, 51, 27, 27, 22, 4, 36, 4, 4, 4, 5, 47, 29, 54, 45, 42, 54, 51, 54, 54, 38, 54, 54, 7, 7, 7, 54, 46,
    		45, 46, 49, 54, 54, 51, 27, 27, 34, 54, 0, 7, 54, 7, 49, 54, 54, 54, 49, 9, 49, 51, 20, 27, 30, 54, 54, 7,
    		7, 7, 54, 50, 48, 50, 54, 50, 49, 51, 54, 54, 21, 54, 37, 54, 54, 19, 18, 54, 54, 54, 49, 49, 23, 51, 28,
    		20, 25, 54, 0, 7, 7, 7, 17, 54, 7, 7, 0, 54, 54, 51, 54, 54, 25, 54, 54, 7, 7, 7, 54, 7, 7, 7, 54, 54, 54,
    		51, 20, 28, 25, 54, 54, 49, 1, 49, 43, 49, 1, 49, 39, 54, 54, 51, 54, 54, 22, 54, 54, 54, 54, 54, 54, 54,
    		54, 54, 54, 54, 54, 51, 54, 54, 54
    };
    
    /**
     * テクスチャを設定したモデルからステージデータを構築する
     * @param maptex テクスチャ
     * @return ステージデータ(モデル読み込み失敗時は null)
     */
    public static StageData build(Texture[] maptex) {
        // Road figures, indexed by the switch below; each road kind chooses one of these nine and
        // may rotate it.
        Figure[] objF = new Figure[9];
        // Scenery figures, indexed directly by CELL_MODEL_TABLE values.
        Figure[] objs = new Figure[MODEL_COUNT];
        
        // All 63 loads sit in one try block, so the first failing file stops loading of the rest,
        // and nothing is textured or bound unless every file loaded.
        try {
	    	// Index 0 is used only for kind 2, the kind whose wall set has openings on all four
	    	// sides.
	    	objF[  0     ] = new Figure(AssetLoader.load("/data/ID_kreuzung.mbac"));
			objF[  1     ] = new Figure(AssetLoader.load("/data/ID_straight_xGerade.mbac"));
			objF[  2     ] = new Figure(AssetLoader.load("/data/ID_t_minus_x.mbac"));
			objF[  3     ] = new Figure(AssetLoader.load("/data/ID_curve_px_mz.mbac"));
			objF[  4     ] = new Figure(AssetLoader.load("/data/ID_bridge_x_2.mbac"));
			objF[  5     ] = new Figure(AssetLoader.load("/data/ID_bridge_x_1.mbac"));
			objF[  6     ] = new Figure(AssetLoader.load("/data/ID_Tunnel.mbac"));
			objF[  7     ] = new Figure(AssetLoader.load("/data/ID_Tunnel_ncl1_1.mbac"));
			objF[  8     ] = new Figure(AssetLoader.load("/data/ID_wende_mx.mbac"));

			// The objs slot order must match the numbers in CELL_MODEL_TABLE; reordering these
			// lines changes which model every cell shows.
			objs[  0     ] = new Figure(AssetLoader.load("/data/advert.mbac"));
			objs[  1     ] = new Figure(AssetLoader.load("/data/advert_z.mbac"));
			objs[  2     ] = new Figure(AssetLoader.load("/data/bahn_kurve.mbac"));
			objs[  3     ] = new Figure(AssetLoader.load("/data/bahn_kurve_02.mbac"));
			objs[  4     ] = new Figure(AssetLoader.load("/data/bahn_modul.mbac"));
			objs[  5     ] = new Figure(AssetLoader.load("/data/bahn_sign.mbac"));
			objs[  6     ] = new Figure(AssetLoader.load("/data/bahn_z.mbac"));
			objs[  7     ] = new Figure(AssetLoader.load("/data/bungalow.mbac"));
			objs[  8     ] = new Figure(AssetLoader.load("/data/china.mbac"));
			objs[  9     ] = new Figure(AssetLoader.load("/data/church.mbac"));
			objs[  10     ] = new Figure(AssetLoader.load("/data/cont_02.mbac"));
			objs[  11     ] = new Figure(AssetLoader.load("/data/cont_03.mbac"));
			objs[  12     ] = new Figure(AssetLoader.load("/data/cont_04.mbac"));
			objs[  13     ] = new Figure(AssetLoader.load("/data/cont_06.mbac"));
			objs[  14     ] = new Figure(AssetLoader.load("/data/cont_09.mbac"));
			objs[  15     ] = new Figure(AssetLoader.load("/data/diner.mbac"));
			objs[  16     ] = new Figure(AssetLoader.load("/data/fernsehturm.mbac"));
			objs[  17     ] = new Figure(AssetLoader.load("/data/hospital_01.mbac"));
			objs[  18     ] = new Figure(AssetLoader.load("/data/hospital_02.mbac"));
			objs[  19     ] = new Figure(AssetLoader.load("/data/hospital_03.mbac"));
			objs[  20     ] = new Figure(AssetLoader.load("/data/indu.mbac"));
			objs[  21     ] = new Figure(AssetLoader.load("/data/joe.mbac"));
			objs[  22     ] = new Figure(AssetLoader.load("/data/kran.mbac"));
			objs[  23     ] = new Figure(AssetLoader.load("/data/mall.mbac"));
			objs[  24     ] = new Figure(AssetLoader.load("/data/moto.mbac"));
			objs[  25     ] = new Figure(AssetLoader.load("/data/pier.mbac"));
			objs[  26     ] = new Figure(AssetLoader.load("/data/police_modul.mbac"));
			objs[  27     ] = new Figure(AssetLoader.load("/data/raffinerie.mbac"));
			objs[  28     ] = new Figure(AssetLoader.load("/data/rohr.mbac"));
			objs[  29     ] = new Figure(AssetLoader.load("/data/sas.mbac"));
			objs[  30     ] = new Figure(AssetLoader.load("/data/schiff_bug.mbac"));
			objs[  31     ] = new Figure(AssetLoader.load("/data/schiff_bug_02.mbac"));
			objs[  32     ] = new Figure(AssetLoader.load("/data/schiff_heck.mbac"));
			objs[  33     ] = new Figure(AssetLoader.load("/data/schiff_heck_02.mbac"));
			objs[  34     ] = new Figure(AssetLoader.load("/data/schiff_mitte.mbac"));
			objs[  35     ] = new Figure(AssetLoader.load("/data/schiff_mitte_02.mbac"));
			objs[  36     ] = new Figure(AssetLoader.load("/data/sign_01_master.mbac"));
			objs[  37     ] = new Figure(AssetLoader.load("/data/sign_02_master.mbac"));
			objs[  38     ] = new Figure(AssetLoader.load("/data/sign_03_master.mbac"));
			objs[  39     ] = new Figure(AssetLoader.load("/data/sign_04_master.mbac"));
			objs[  40     ] = new Figure(AssetLoader.load("/data/sign_05_master.mbac"));
			objs[  41     ] = new Figure(AssetLoader.load("/data/sign_06_master.mbac"));
			objs[  42     ] = new Figure(AssetLoader.load("/data/sign_07_master.mbac"));
			objs[  43     ] = new Figure(AssetLoader.load("/data/sign_08_master.mbac"));
			objs[  44     ] = new Figure(AssetLoader.load("/data/sign_09_master.mbac"));
			objs[  45     ] = new Figure(AssetLoader.load("/data/skyscr_01.mbac"));
			objs[  46     ] = new Figure(AssetLoader.load("/data/skyscr_02.mbac"));
			objs[  47     ] = new Figure(AssetLoader.load("/data/tanke.mbac"));
			objs[  48     ] = new Figure(AssetLoader.load("/data/townhall.mbac"));
			objs[  49     ] = new Figure(AssetLoader.load("/data/tree_01.mbac"));
			objs[  50     ] = new Figure(AssetLoader.load("/data/tree_02.mbac"));
			objs[  51     ] = new Figure(AssetLoader.load("/data/wasser.mbac"));
			objs[  52     ] = new Figure(AssetLoader.load("/data/kran_02.mbac"));
			objs[  53     ] = new Figure(AssetLoader.load("/data/cont_10.mbac"));
		}
		catch (Exception e) {
			// Any exception during loading is printed and turned into a null result, which is the
			// failure value the caller must check.
			e.printStackTrace();
			return null;
		}
		
		// Road figures take only the first texture, so maptex must hold at least one element or
		// this loop throws.
		for (int i = 0; i < objF.length; i++) {
			objF[i].setTexture(maptex[0]);
		}
		
        // Scenery figures receive the whole texture array, unlike the road figures above.
        for(int i = 0; i < objs.length; ++i) {
            objs[i].setTexture(maptex);
        }

        // One road entity slot per cell; slots stay null for codes 18 and up.
        Entity[] models = new Entity[256];
        
        // セル種別ごとに道路モデルと回転を割り当てる
        for(int i = 0; i < models.length; i++) {
            // The kind code decides both the road figure and its rotation; the same code later
            // selects walls and guides inside StageData.
            int kind = CELL_KIND_TABLE[i];

            // Codes below 18 reach the switch; 18 and anything larger fall to the else branch and
            // leave the slot null.
            if(kind < KIND_ARCH) {
                switch(kind) {
                case KIND_NONE :
                	// Kinds 0 and 1 share objF[1]; kind 0 adds a 1024 turn, matching its wall set,
                	// whose openings run along z while kind 1's run along x.
                	models[i] = new FigureBinding(objF[1], 2500);
                    models[i].rotate(0, 1024, 0);
                    break;
                case KIND_STRAIGHT :
                	models[i] = new FigureBinding(objF[1], 2500);
                    break;
                case KIND_ROAD_SIDE :
                    // Kind 2 uses objF[0] unrotated; its walls leave openings on all four edges.
                    models[i] = new FigureBinding(objF[0], 2500);

                    break;
                case KIND_CURVE :
                	models[i] = new FigureBinding(objF[3], 2500);
                    // Kinds 3 to 6 share objF[3] and differ only in turn: 3072, none, 2048 and
                    // 1024 in that order. Their wall sets center the curve on the four corners
                    // (2048,2048), (2048,-2048), (-2048,2048) and (-2048,-2048).
                    models[i].rotate(0, 3072, 0);
                    break;
                case KIND_BRIDGE :
                	models[i] = new FigureBinding(objF[3], 2500);
                    break;
                case KIND_TUNNEL :
                    models[i] = new FigureBinding(objF[3], 2500);
                    models[i].rotate(0, 2048, 0);
                    
                    break;
                case KIND_TURN :
                    models[i] = new FigureBinding(objF[3], 2500);
                    models[i].rotate(0, 1024, 0);
                    break;
                case KIND_TRACK :
                	// Kinds 7 to 10 share objF[2] with turns 1024, 2048, 3072 and none; their wall
                	// sets each close one of the four edges.
                	models[i] = new FigureBinding(objF[2], 2500);
                    models[i].rotate(0, 1024, 0);
                    
                    break;
                case KIND_GATE :
                	models[i] = new FigureBinding(objF[2], 2500);
                    models[i].rotate(0, 2048, 0);
                    
                    break;
                case KIND_OPEN :
                	models[i] = new FigureBinding(objF[2], 2500);
                    models[i].rotate(0, 3072, 0);
                    
                    break;
                case KIND_PLATFORM :
                	models[i] = new FigureBinding(objF[2], 2500);
                    
                    break;
                case KIND_SLOPE :
                    // Kinds 11 and 13 use objF[5], 13 turned by 2048, and their wall sets are
                    // slopes between height 0 and 721.445 rising in opposite directions; kind 12
                    // uses objF[4] for the flat raised surface.
                    models[i] = new FigureBinding(objF[5], 2500);
                    break;
                case KIND_CORNER :
                    models[i] = new FigureBinding(objF[4], 2500);
                    
                    break;
                case KIND_SIGN :
                    models[i] = new FigureBinding(objF[5], 2500);
                    models[i].rotate(0, 2048, 0);
                    
                    break;
                case KIND_PILLAR :
                    // Kinds 14 and 15 use objF[7], 15 turned by 2048, for slopes between 0 and
                    // -721.445; kind 16 uses objF[6] for the flat lowered surface.
                    models[i] = new FigureBinding(objF[7], 2500);
                    break;
                case KIND_WALL :
                    models[i] = new FigureBinding(objF[7], 2500);
                    models[i].rotate(0, 2048, 0);
                    break;
                case KIND_PARK :
                	models[i] = new FigureBinding(objF[6], 2500);
                    break;
                case KIND_SHELTER :
                    // Kind 17 uses objF[8] unrotated; its wall set leaves a single opening on the
                    // -x edge.
                    models[i] = new FigureBinding(objF[8], 2500);
                    break;
                default :
                    break;
                }
            }
            else {
                // Codes from 18 up have no road model, so StageData receives null for these cells.
                models[i] = null;
            }
        }
        
        // Each cell with scenery gets its own binding even when several cells show the same objs
        // figure; bindings use the same 2500 argument as the road entities.
        Entity[] cells = new Entity[256];
        for(int i = 0; i < cells.length; ++i) {
            int objID = CELL_MODEL_TABLE[i];
            // The comparison against MODEL_COUNT makes the value 54 mean no scenery and keeps objs
            // from being indexed past its last slot.
            if(objID < MODEL_COUNT) {
                cells[i] = new FigureBinding(objs[objID], 2500);
            }
            else {
                cells[i] = null;
            }
        }
        
        // Wall sets indexed by kind code 0 to 18; every set ends with a floor piece (FlatWall or
        // TriangleWall) after its side walls. All coordinates span the same square from -2048 to
        // 2048, and the recurring 438.857 and 877.714 (twice 438.857) mark the edges of openings.
        Wall[][] stage = new Wall[19][];
        
        // Kind 0: two edge walls cover x from -2048 to -438.857 and from 438.857 to 2048 over the
        // full z range, leaving a gap of 877.714 around x = 0 that runs through the cell along z.
        stage[ 0 ] = new Wall[ 3 ];
        stage[ 0 ][ 0 ] = new EdgeWall(-2048.000f,-438.857f,-2048.000f,2048.000f, (short)1);
        stage[ 0 ][ 1 ] = new EdgeWall(438.857f,2048.000f,-2048.000f,2048.000f, (short)0);
        stage[ 0 ][ 2 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        // Kind 1 mirrors kind 0 with the edge walls on z, so the gap runs along x.
        stage[ 1 ] = new Wall[ 3 ];
        stage[ 1 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,-2048.000f,-438.857f, (short)3);
        stage[ 1 ][ 1 ] = new EdgeWall(-2048.000f,2048.000f,438.857f,2048.000f, (short)2);
        stage[ 1 ][ 2 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        // Kind 2 keeps only the four corner regions closed: eight edge walls and four corner walls
        // between 438.857 and 877.714 leave gaps on all four sides.
        stage[ 2 ] = new Wall[ 13 ];
        stage[ 2 ][ 0 ] = new EdgeWall(-2048.000f,-438.857f,-2048.000f,-877.714f, (short)1);
        stage[ 2 ][ 1 ] = new EdgeWall(-2048.000f,-877.714f,-877.714f,-438.857f, (short)3);
        stage[ 2 ][ 2 ] = new EdgeWall(438.857f,2048.000f,-2048.000f,-877.714f, (short)0);
        stage[ 2 ][ 3 ] = new EdgeWall(877.714f,2048.000f,-877.714f,-438.857f, (short)3);
        stage[ 2 ][ 4 ] = new EdgeWall(-2048.000f,-438.857f,877.714f,2048.000f, (short)1);
        stage[ 2 ][ 5 ] = new EdgeWall(-2048.000f,-877.714f,438.857f,877.714f, (short)2);
        stage[ 2 ][ 6 ] = new EdgeWall(438.857f,2048.000f,877.714f,2048.000f, (short)0);
        stage[ 2 ][ 7 ] = new EdgeWall(877.714f,2048.000f,438.857f,877.714f, (short)2);
        // The four corner walls share the inner square corners at ±438.857 and ±877.714; their
        // last argument 0 to 3 tells which corner each one fills.
        stage[ 2 ][ 8 ] = new CornerWall(-877.714f,-438.857f,-877.714f,-438.857f, (short)3);
        stage[ 2 ][ 9 ] = new CornerWall(438.857f,877.714f,-877.714f,-438.857f, (short)1);
        stage[ 2 ][ 10 ] = new CornerWall(-877.714f,-438.857f,438.857f,877.714f, (short)2);
        stage[ 2 ][ 11 ] = new CornerWall(438.857f,877.714f,438.857f,877.714f, (short)0);
        stage[ 2 ][ 12 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        stage[ 3 ] = new Wall[ 3 ];
        // Kinds 3 to 6 each pair two curve walls that differ only in the fifth argument, 1609.143
        // = 2048 - 438.857 versus 2486.857 = 2048 + 438.857, and in the flag; the sixth and
        // seventh arguments give the corner of the square that both share.
        stage[ 3 ][ 0 ] = new CurveWall(-2048.000f,2048.000f,-2048.000f,2048.000f,1609.143f,2048.000f,2048.000f, true);
        stage[ 3 ][ 1 ] = new CurveWall(-2048.000f,2048.000f,-2048.000f,2048.000f,2486.857f,2048.000f,2048.000f, false);
        stage[ 3 ][ 2 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        stage[ 4 ] = new Wall[ 3 ];
        stage[ 4 ][ 0 ] = new CurveWall(-2048.000f,2048.000f,-2048.000f,2048.000f,1609.143f,2048.000f,-2048.000f, true);
        stage[ 4 ][ 1 ] = new CurveWall(-2048.000f,2048.000f,-2048.000f,2048.000f,2486.857f,2048.000f,-2048.000f, false);
        stage[ 4 ][ 2 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        stage[ 5 ] = new Wall[ 3 ];
        stage[ 5 ][ 0 ] = new CurveWall(-2048.000f,2048.000f,-2048.000f,2048.000f,1609.143f,-2048.000f,2048.000f, true);
        stage[ 5 ][ 1 ] = new CurveWall(-2048.000f,2048.000f,-2048.000f,2048.000f,2486.857f,-2048.000f,2048.000f, false);
        stage[ 5 ][ 2 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        stage[ 6 ] = new Wall[ 3 ];
        stage[ 6 ][ 0 ] = new CurveWall(-2048.000f,2048.000f,-2048.000f,2048.000f,1609.143f,-2048.000f,-2048.000f, true);
        stage[ 6 ][ 1 ] = new CurveWall(-2048.000f,2048.000f,-2048.000f,2048.000f,2486.857f,-2048.000f,-2048.000f, false);
        stage[ 6 ][ 2 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        // Kinds 7 to 10 each close one full edge with a single edge wall and keep the remaining
        // three gaps, using the same corner pieces as kind 2 for the two corners on the open side.
        stage[ 7 ] = new Wall[ 8 ];
        stage[ 7 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,-2048.000f,-438.857f, (short)3);
        stage[ 7 ][ 1 ] = new EdgeWall(-2048.000f,-438.857f,877.714f,2048.000f, (short)1);
        stage[ 7 ][ 2 ] = new EdgeWall(-2048.000f,-877.714f,438.857f,877.714f, (short)2);
        stage[ 7 ][ 3 ] = new EdgeWall(438.857f,2048.000f,877.714f,2048.000f, (short)0);
        stage[ 7 ][ 4 ] = new EdgeWall(877.714f,2048.000f,438.857f,877.714f, (short)2);
        stage[ 7 ][ 5 ] = new CornerWall(-877.714f,-438.857f,438.857f,877.714f, (short)2);
        stage[ 7 ][ 6 ] = new CornerWall(438.857f,877.714f,438.857f,877.714f, (short)0);
        stage[ 7 ][ 7 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        stage[ 8 ] = new Wall[ 8 ];
        stage[ 8 ][ 0 ] = new EdgeWall(-2048.000f,-438.857f,-2048.000f,2048.000f, (short)1);
        stage[ 8 ][ 1 ] = new EdgeWall(438.857f,2048.000f,-2048.000f,-877.714f, (short)0);
        stage[ 8 ][ 2 ] = new EdgeWall(877.714f,2048.000f,-877.714f,-438.857f, (short)3);
        stage[ 8 ][ 3 ] = new EdgeWall(438.857f,2048.000f,877.714f,2048.000f, (short)0);
        stage[ 8 ][ 4 ] = new EdgeWall(877.714f,2048.000f,438.857f,877.714f, (short)2);
        stage[ 8 ][ 5 ] = new CornerWall(438.857f,877.714f,-877.714f,-438.857f, (short)1);
        stage[ 8 ][ 6 ] = new CornerWall(438.857f,877.714f,438.857f,877.714f, (short)0);
        stage[ 8 ][ 7 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        stage[ 9 ] = new Wall[ 8 ];
        stage[ 9 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,438.857f,2048.000f, (short)2);
        stage[ 9 ][ 1 ] = new EdgeWall(-2048.000f,-438.857f,-2048.000f,-877.714f, (short)1);
        stage[ 9 ][ 2 ] = new EdgeWall(-2048.000f,-877.714f,-877.714f,-438.857f, (short)3);
        stage[ 9 ][ 3 ] = new EdgeWall(438.857f,2048.000f,-2048.000f,-877.714f, (short)0);
        stage[ 9 ][ 4 ] = new EdgeWall(877.714f,2048.000f,-877.714f,-438.857f, (short)3);
        stage[ 9 ][ 5 ] = new CornerWall(-877.714f,-438.857f,-877.714f,-438.857f, (short)3);
        stage[ 9 ][ 6 ] = new CornerWall(438.857f,877.714f,-877.714f,-438.857f, (short)1);
        stage[ 9 ][ 7 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        stage[ 10 ] = new Wall[ 8 ];
        stage[ 10 ][ 0 ] = new EdgeWall(438.857f,2048.000f,-2048.000f,2048.000f, (short)0);
        stage[ 10 ][ 1 ] = new EdgeWall(-2048.000f,-438.857f,-2048.000f,-877.714f, (short)1);
        stage[ 10 ][ 2 ] = new EdgeWall(-2048.000f,-877.714f,-877.714f,-438.857f, (short)3);
        stage[ 10 ][ 3 ] = new EdgeWall(-2048.000f,-438.857f,877.714f,2048.000f, (short)1);
        stage[ 10 ][ 4 ] = new EdgeWall(-2048.000f,-877.714f,438.857f,877.714f, (short)2);
        stage[ 10 ][ 5 ] = new CornerWall(-877.714f,-438.857f,-877.714f,-438.857f, (short)3);
        stage[ 10 ][ 6 ] = new CornerWall(-877.714f,-438.857f,438.857f,877.714f, (short)2);
        stage[ 10 ][ 7 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        stage[ 13 ] = new Wall[ 3 ];
        stage[ 13 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,-2048.000f,-438.857f, (short)3);
        stage[ 13 ][ 1 ] = new EdgeWall(-2048.000f,2048.000f,438.857f,2048.000f, (short)2);
        // Kind 13 slope: the triangle heights are 0 at x = -2048 and 721.445 at x = 2048, while
        // kind 11 below runs the other way; kind 12 is flat at 721.445 between them.
        stage[ 13 ][ 2 ] = new TriangleWall(-2048.000f,2048.000f,-2048.000f,2048.000f,-2048.000f,0.000f,438.857f,-2048.000f,0.000f,-438.857f,2048.000f,721.445f,438.857f);
        stage[ 12 ] = new Wall[ 3 ];
        stage[ 12 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,-2048.000f,-438.857f, (short)3);
        stage[ 12 ][ 1 ] = new EdgeWall(-2048.000f,2048.000f,438.857f,2048.000f, (short)2);
        // Kind 12 keeps the same edge walls as kind 1 but raises the floor to 721.445, the top of
        // the slopes of kinds 11 and 13.
        stage[ 12 ][ 2 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,721.445f);
        stage[ 11 ] = new Wall[ 3 ];
        stage[ 11 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,-2048.000f,-438.857f, (short)3);
        stage[ 11 ][ 1 ] = new EdgeWall(-2048.000f,2048.000f,438.857f,2048.000f, (short)2);
        stage[ 11 ][ 2 ] = new TriangleWall(-2048.000f,2048.000f,-2048.000f,2048.000f,-2048.000f,721.445f,438.857f,-2048.000f,721.445f,-438.857f,2048.000f,0.000f,438.857f);
        stage[ 14 ] = new Wall[ 3 ];
        stage[ 14 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,-2048.000f,-438.857f, (short)3);
        stage[ 14 ][ 1 ] = new EdgeWall(-2048.000f,2048.000f,438.857f,2048.000f, (short)2);
        stage[ 14 ][ 2 ] = new TriangleWall(-2048.000f,2048.000f,-2048.000f,2048.000f,-2048.000f,0.000f,438.857f,-2048.000f,0.000f,-438.857f,2048.000f,-721.445f,438.857f);
        stage[ 15 ] = new Wall[ 3 ];
        stage[ 15 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,-2048.000f,-438.857f, (short)3);
        stage[ 15 ][ 1 ] = new EdgeWall(-2048.000f,2048.000f,438.857f,2048.000f, (short)2);
        stage[ 15 ][ 2 ] = new TriangleWall(-2048.000f,2048.000f,-2048.000f,2048.000f,-2048.000f,-721.445f,438.857f,-2048.000f,-721.445f,-438.857f,2048.000f,0.000f,438.857f);
        stage[ 16 ] = new Wall[ 3 ];
        stage[ 16 ][ 0 ] = new EdgeWall(-2048.000f,2048.000f,-2048.000f,-438.857f, (short)3);
        stage[ 16 ][ 1 ] = new EdgeWall(-2048.000f,2048.000f,438.857f,2048.000f, (short)2);
        stage[ 16 ][ 2 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,-721.445f);
        stage[ 17 ] = new Wall[ 4 ];
        // Kind 17: a curve wall centered on the cell center (0,0), bounded in x from -1526.163,
        // plus two side walls closing x below -1526.163 except for the gap where |z| < 438.857, so
        // the only way in or out is on the -x edge.
        stage[ 17 ][ 0 ] = new CurveWall(-1526.163f,2048.000f,-2048.000f,2048.000f,1600.000f,0.000f,0.000f, false);
        stage[ 17 ][ 1 ] = new SideWall(-2048.000f,-1526.163f,-2048.000f,-438.857f);
        stage[ 17 ][ 2 ] = new SideWall(-2048.000f,-1526.163f,438.857f,2048.000f);
        stage[ 17 ][ 3 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);
        // Kind 18 has only a floor and no walls.
        stage[ 18 ] = new Wall[ 1 ];
        stage[ 18 ][ 0 ] = new FlatWall(-2048.000f,2048.000f,-2048.000f,2048.000f,0.000f);

        // A fresh copy of the first 256 kind codes, so StageData does not receive the public
        // static table itself.
        int[] kind = new int[ 256 ];
        for(int i = 0; i < kind.length; i++) {
        	kind[i] = CELL_KIND_TABLE[i];
        }
        
        // セル種別ごとの道路接続ガイド(各要素 7 個の int)
        RoadLink[] guides = new RoadLink[19];
        
        // Each guide takes four lists of 7-int rows, any of which may be null. A row holds a code
        // 0 to 3 followed by two x,y,z points, and the codes follow the cell edges: 0 is the -x
        // edge, 1 the -z edge, 2 the +x edge, 3 the +z edge.
        int[][] from;
        int[][] pass;
        int[][] to;
        int[][] dist;
        
        from = null;
        // Kind 0: the row {1, 0,0,-1024, 0,0,-2048} is code 1 with points (0,0,-1024) and
        // (0,0,-2048), both on the z axis toward the -z edge, matching the gap left by kind 0's
        // walls.
        dist = new int[][] {{1, 0, 0, -1024, 0, 0, -2048}};
        pass = null;
        to = new int[][] {{3, 0, 0, 1024, 0, 0, 2048}};
        guides[0] = new RoadLink(from, dist, pass, to);
        
        // Kind 1 runs along x: points at -1024 and -2048 toward the -x edge, and at 1024 and 2048
        // toward the +x edge.
        from = new int[][] {{0, -1024, 0, 0, -2048, 0, 0}};
        dist = null;
        pass = new int[][] {{2, 1024, 0, 0, 2048, 0, 0}};
        to = null;
        guides[1] = new RoadLink(from, dist, pass, to);
        
        // Kind 2 has three rows in each list; the rows for codes 1 and 3 start at the cell center
        // (0,0,0) and end on the ±z edges, while the rows for codes 0 and 2 end on the ±x edges.
        from = new int[][] {{0, -1024, 0, 0, -2048, 0, 0}, {1, 0, 0, 0, 0, 0, -2048}, {3, 0, 0, 0, 0, 0, 2048}};
        dist = new int[][] {{1, 0, 0, -1024, 0, 0, -2048}, {0, 0, 0, 0, -2048, 0, 0}, {2, 0, 0, 0, 2048, 0, 0}};
        pass = new int[][] {{2, 1024, 0, 0, 2048, 0, 0}, {1, 0, 0, 0, 0, 0, -2048}, {3, 0, 0, 0, 0, 0, 2048}};
        to   = new int[][] {{3, 0, 0, 1024, 0, 0, 2048}, {0, 0, 0, 0, -2048, 0, 0}, {2, 0, 0, 0, 2048, 0, 0}};
        guides[2] = new RoadLink(from, dist, pass, to);
        
        // Curve kinds 3 to 6 place a middle point at (±600,0,±600) in the same quadrant as the
        // curve's corner, then end at the midpoint of one of the two open edges; here (0,0,2048)
        // and (2048,0,0) for the corner at (2048,2048).
        from = new int[][] {{3, 600, 0, 600, 0, 0, 2048}};
        dist = new int[][] {{2, 600, 0, 600, 2048, 0, 0}};
        pass = null;
        to = null;
        guides[3] = new RoadLink(from, dist, pass, to);
        
        from = new int[][] {{1, 600, 0, -600, 0, 0, -2048}};
        dist = null;
        pass = null;
        to = new int[][] {{2, 600, 0, -600, 2048, 0, 0}};
        guides[4] = new RoadLink(from, dist, pass, to);
        
        from = null;
        dist = new int[][] {{0, -600, 0, 600, -2048, 0, 0}};
        pass = new int[][] {{3, -600, 0, 600, 0, 0, 2048}};
        to = null;
        guides[5] = new RoadLink(from, dist, pass, to);
        
        from = null;
        dist = null;
        pass = new int[][] {{1, -600, 0, -600, 0, 0, -2048}};
        to = new int[][] {{0, -600, 0, -600, -2048, 0, 0}};
        guides[6] = new RoadLink(from, dist, pass, to);
        
        from = new int[][] {{0, -1024, 0, 0, -2048, 0, 0}, {3, 0, 0, 0, 0, 0, 2048}};
        dist = new int[][] {{0, 0, 0, 0, -2048, 0, 0}, {2, 0, 0, 0, 2048, 0, 0}};
        pass = new int[][] {{2, 1024, 0, 0, 2048, 0, 0}, {3, 0, 0, 0, 0, 0, 2048}};
        to = null;
        guides[7] = new RoadLink(from, dist, pass, to);
        
        from = new int[][] {{1, 0, 0, 0, 0, 0, -2048}, {3, 0, 0, 0, 0, 0, 2048}};
        dist = new int[][] {{1, 0, 0, -1024, 0, 0, -2048}, {2, 0, 0, 0, 2048, 0, 0}};
        pass = null;
        to = new int[][] {{3, 0, 0, 1024, 0, 0, 2048}, {2, 0, 0, 0, 2048, 0, 0}};
        guides[8] = new RoadLink(from, dist, pass, to);
        
        from = new int[][] {{0, -1024, 0, 0, -2048, 0, 0}, {1, 0, 0, 0, 0, 0, -2048}};
        dist = null;
        pass = new int[][] {{2, 1024, 0, 0, 2048, 0, 0}, {1, 0, 0, 0, 0, 0, -2048}};
        to = new int[][] {{0, 0, 0, 0, -2048, 0, 0}, {2, 0, 0, 0, 2048, 0, 0}};
        guides[9] = new RoadLink(from, dist, pass, to);
        
        from = null;
        dist = new int[][] {{1, 0, 0, -1024, 0, 0, -2048}, {0, 0, 0, 0, -2048, 0, 0}};
        pass = new int[][] {{1, 0, 0, 0, 0, 0, -2048}, {3, 0, 0, 0, 0, 0, 2048}};
        to = new int[][] {{3, 0, 0, 1024, 0, 0, 2048}, {0, 0, 0, 0, -2048, 0, 0}};
        guides[10] = new RoadLink(from, dist, pass, to);
        
        // Slope guides carry height in the y values: for kind 11 the point (-2048,721,0) sits at
        // the high edge, (-1024,360,0) halfway down, and (2048,0,0) at floor level, tracing the
        // triangle of stage[11], which falls from 721.445 at x = -2048 to 0 at x = 2048.
        from = new int[][] {{0, -1024, 360, 0, -2048, 721, 0}};
        dist = null;
        pass = new int[][] {{2, 1024, 360, 0, 2048, 0, 0}};
        to = null;
        guides[11] = new RoadLink(from, dist, pass, to);
        
        from = new int[][] {{0, -1024, 721, 0, -2048, 721, 0}};
        dist = null;
        pass = new int[][] {{2, 1024, 721, 0, 2048, 721, 0}};
        to = null;
        guides[12] = new RoadLink(from, dist, pass, to);

        from = new int[][] {{0, -1024, 360, 0, -2048, 0, 0}};
        dist = null;
        pass = new int[][] {{2, 1024, 360, 0, 2048, 721, 0}};
        to = null;
        guides[13] = new RoadLink(from, dist, pass, to);
        
        // Kinds 14 to 16 repeat the pattern of kinds 11 to 13 with negative heights, down to -721
        // for the lowered flat kind 16.
        from = new int[][] {{0, -1024, -360, 0, -2048, -721, 0}};
        dist = null;
        pass = new int[][] {{2, 1024, -360, 0, 2048, 0, 0}};
        to = null;
        guides[14] = new RoadLink(from, dist, pass, to);
        
        from = new int[][] {{0, -1024, -360, 0, -2048, 0, 0}};
        dist = null;
        pass = new int[][] {{2, 1024, -360, 0, 2048, -721, 0}};
        to = null;
        guides[15] = new RoadLink(from, dist, pass, to);

        from = new int[][] {{0, -1024, -721, 0, -2048, -721, 0}};
        dist = null;
        pass = new int[][] {{2, 1024, -721, 0, 2048, -721, 0}};
        to = null;
        guides[16] = new RoadLink(from, dist, pass, to);

        // Kind 17 has one row only, from the center to the -x edge, the single opening left by its
        // walls.
        from = null;
        dist = null;
        pass = new int[][] {{0, 0, 0, 0, -2048, 0, 0}};
        to = null;
        guides[17] = new RoadLink(from, dist, pass, to);

        // Kind 18 has no road, so all four lists are null.
        guides[18] = new RoadLink(null, null, null, null);

        // The three trailing integers are passed as given; 16 and 16 match the 256 entries of each
        // per-cell array.
        return new StageData(models, cells, kind, stage, guides, 16, 16, 1);
    }
}
