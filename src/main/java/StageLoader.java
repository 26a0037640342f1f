/*
 * Builds and tears down the 3D content of one stage of a driving game, holding all of it in static
 * fields that other code reads while the stage runs. loadStage first decides from stageNumber
 * whether a flame sprite exists. One switch branch then loads the car figures from /data
 * resources, wraps each in an Entity, creates a Scene, a PlayerCar and either traffic cars,
 * route-following Placement opponents or neither, and builds the course object that runs the
 * stage. Inside every branch the order is the same: figures, entities, scene and actors, attach,
 * scene.setup(), then start and behaviour settings, then the course. loadStage replaces the models
 * and texture arrays without disposing the old ones, so only releaseStage disposes them.
 */
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;
import game.Scene;
import game.PlayerCar;
import game.TrafficCar;
import game.Placement;
import stage.StageData;
import engine.AssetLoader;
import engine.FigureBinding;
import engine.ColoredFigureBinding;
import engine.Entity;

/**
 * Every member is static, so the program holds at most one loaded stage at a time, and each
 * loadStage call overwrites the fields the previous one set.
 */
public final class StageLoader {
  
  // stage information
  public static Stage course = null;
  
  // cars
  public static Entity combined = null;
  /**
   * cars[i] is the binding built around models[i]; index 0 is the player's car in every branch.
   * The array holds 8 entities in stage 0 and the lap stages, 2 in stages 2, 4 and 9 to 12, and 3
   * in stages 6 and 8.
   */
  public static Entity[] cars = null;
  
  // each stage entities
  public static Scene scene = null;
  /**
   * Rebuilt by every listed branch with start coordinates chosen by carNumber and the flame
   * sprite, which is null below stage 6.
   */
  public static PlayerCar playerCar = null;
  /**
   * Seven cars in stage 0 and the lap stages; set to null by the race and time-trial branches, so
   * traffic from an earlier load is not kept.
   */
  public static TrafficCar[] trafficCars = null;
  /**
   * Route-following opponents: one in stages 2 and 4, two in stages 6 and 8, null in stage 0, the
   * lap stages and the time trials.
   */
  public static Placement[] obstacles = null;
  
  // mode
  public static short mode = 0;
  /**
   * Stage 0 sets MODE_START, stages 1, 3, 5 and 7 MODE_LAP, stages 2, 4, 6 and 8 MODE_RACE, and
   * the time trials 9 to 12 MODE_FINISH; releaseStage resets the mode to MODE_START.
   */
  public static final short MODE_START = 0;
  public static final short MODE_LAP = 1;
  public static final short MODE_RACE = 2;
  public static final short MODE_FINISH = 3;
  
  // skill levels
  public static final short SKILL_EASY = 0;
  public static final short SKILL_NORMAL = 1;
  public static final short SKILL_HARD = 2;
  public static final short SKILL_EXPERT = 3;
  
  /**
   * Figures behind cars, index for index. They are kept here only so that releaseStage can dispose
   * each one.
   */
  private static Figure[] models = null;
  /**
   * Slot 0 holds the caller's terrainTex[0] and slot 1 the caller's carTex. releaseStage disposes
   * only slot 1, so carTex becomes this class's to dispose while the terrain texture stays with
   * the caller.
   */
  private static Texture[] playerTextures = null;
  /**
   * Filled only by the time-trial branch, with the texture built from an image in slot 1. Other
   * branches leave it as it was, so releaseStage also disposes a ghost texture left over from an
   * earlier time trial.
   */
  private static Texture[] ghostTextures = null;
  /**
   * Loaded only when stageNumber is above 5, and textured with terrainTex[0].
   */
  private static Figure flameModel = null;
  /**
   * Handed to every PlayerCar constructor, so it is null for stages 0 to 5.
   */
  private static Entity flameSprite = null;
  
  /**
   * stageNumber selects the branch: 0 is the start stage, 1/3/5/7 are lap stages, 2/4/6/8 are
   * races and 9 to 12 are time trials. carNumber 0 to 3 selects the player's figure and start
   * coordinates. terrainTex[0] is read in every branch, so terrainTex needs at least one entry.
   * trackTex goes to the course object and is not read in stage 0. trackInf is read only by the
   * time trials: entry 0 picks the ghost figure, and entries 1 and 2 go to setColors.
   */
  public static void loadStage( short stageNumber, short carNumber, Texture carTex, Texture[] terrainTex, Texture trackTex, StageData stageData, int[] trackInf ) {
    
    // The flame is decided before the switch, so the PlayerCar constructed inside any branch can
    // receive it. For example, stageNumber 7 or 11 loads the flame, and stageNumber 5 clears both
    // fields.
    if ( stageNumber > 5 ) {
      // 炎のモデルを読み込み
      try {
        flameModel = new Figure( AssetLoader.load( "/data/flame.mbac" ) );
      } catch( Exception e ) { }
      // The flame shares the terrain texture with the traffic figures, not the player's
      // two-texture array.
      flameModel.setTexture( terrainTex[ 0 ] );
      // The same binding type the cars use, but with 1000 where every car binding passes 500.
      flameSprite = new FigureBinding( flameModel, 1000 );
    } else {
      // Cleared explicitly, so a flame built for an earlier high stage is not handed to this
      // stage's PlayerCar.
      flameModel = null;
      flameSprite = null;
    }
    
    // Each case below sets mode, the actor fields and course for its kind of stage. The branches
    // share much of their code, so a change to the shared steps has to be made in each case.
    switch( stageNumber ) {
    // An unlisted number, such as 13, lands here. The stage fields keep whatever the previous load
    // left, and only the flame fields and the final System.gc() change anything.
    default:
      break;
      
    // The start stage has seven traffic cars, no opponents and no course object, so course stays
    // null for the rest of this stage.
    case 0:
      // ステージ0
      
      mode = MODE_START;
      
      obstacles = null;
      course = null;
      
      // Slot 0 holds the player's figure and slots 1 to 7 the seven traffic figures, which are
      // loaded from fixed resource files below.
      models = new Figure[ 8 ];
      cars = new Entity[ 8 ];
      try {
        
        // player car model
        switch( carNumber ) {
        case 0:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHALLENGER.mbac" ) );
          break;
        case 1:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
          break;
        case 2:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
          break;
        case 3:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/DRIVE_VAN.mbac" ) );
          break;
        }
      
        // The player's figure gets a two-entry texture array: the terrain texture at 0 and the
        // caller's car texture at 1.
        playerTextures = new Texture[ 2 ];
        playerTextures[ 0 ] = terrainTex[ 0 ];
        playerTextures[ 1 ] = carTex;
        models[ 0 ].setTexture( playerTextures );
      
        // traffic car models
        models[ 1 ] = new Figure( AssetLoader.load( "/data/BENZ.mbac" ) );
        models[ 2 ] = new Figure( AssetLoader.load( "/data/FIAT.mbac" ) );
        models[ 3 ] = new Figure( AssetLoader.load( "/data/PICKUP.mbac" ) );
        models[ 4 ] = new Figure( AssetLoader.load( "/data/VAN.mbac" ) );
        models[ 5 ] = new Figure( AssetLoader.load( "/data/TAXI.mbac" ) );
        models[ 6 ] = new Figure( AssetLoader.load( "/data/GRANADA.mbac" ) );
        models[ 7 ] = new Figure( AssetLoader.load( "/data/POLICE.mbac" ) );
        // Starts at 1, so the player's two-texture setup on slot 0 is not replaced by the single
        // terrain texture.
        for( int i = 1; i < models.length; i++ ) {
          models[ i ].setTexture( terrainTex[ 0 ] );
        }
      
        // Every figure, the player's included, becomes a plain FigureBinding with the same 500
        // argument.
        for( int i = 0; i < cars.length; i++ ) {
          cars[ i ] = new FigureBinding( models[ i ], 500 );
        }
      
        // combined starts at the first traffic entity and folds in each later one through merge,
        // keeping the Entity that merge returns. Here that is cars[1] merged with cars[2] through
        // cars[7], six merges in all; the player's entity at index 0 is never merged.
        combined = cars[ 1 ];
        for( int i = 2; i < cars.length; i++ ) {
          combined = combined.merge( cars[ i ] );
        }
        
      } catch( Exception ex ) { ex.printStackTrace(); }
      
      // scene
      scene = new Scene();
      
      // The stage data reaches the scene before any actor attaches. The traffic cars also receive
      // the same stageData object directly.
      scene.setStageData( stageData );
      
      // player car
      switch( carNumber ) {
      // Each player figure has its own start coordinates, and the same four sets appear in every
      // branch. The race opponents reuse the sets for carNumber 1 and 2.
      case 0:
        playerCar = new PlayerCar( 193.424f, 129.696f, 481.445f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 1:
        playerCar = new PlayerCar( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 2:
        playerCar = new PlayerCar( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 3:
        playerCar = new PlayerCar( 160.392f, 161.809f, 418.087f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      }
      
      // traffic cars
      trafficCars = new TrafficCar[ 7 ];
      // Traffic car i drives entity cars[i + 1], so trafficCars[0] uses cars[1] and trafficCars[6]
      // uses cars[7]. Index 0, the player's entity, is never given to a traffic car.
      trafficCars[ 0 ] = new TrafficCar( 144.502f, 120.435f, 387.789f, 0.0f, 0.0f, 0.0f, cars[ 1 ], stageData );
      trafficCars[ 1 ] = new TrafficCar( 128.157f, 115.326f, 301.014f, 0.0f, 0.0f, 0.0f, cars[ 2 ], stageData );
      trafficCars[ 2 ] = new TrafficCar( 167.277f, 157.352f, 438.196f, 0.0f, 0.0f, 0.0f, cars[ 3 ], stageData );
      trafficCars[ 3 ] = new TrafficCar( 168.363f, 176.510f, 408.775f, 0.0f, 0.0f, 0.0f, cars[ 4 ], stageData );
      trafficCars[ 4 ] = new TrafficCar( 144.502f, 133.415f, 377.272f, 0.0f, 0.0f, 0.0f, cars[ 5 ], stageData );
      trafficCars[ 5 ] = new TrafficCar( 157.416f, 117.976f, 391.462f, 0.0f, 0.0f, 0.0f, cars[ 6 ], stageData );
      trafficCars[ 6 ] = new TrafficCar( 144.502f, 133.829f, 377.272f, 0.0f, 0.0f, 0.0f, cars[ 7 ], stageData );
      
      // register with the scene
      playerCar.attach( scene );
      // Each traffic car registers with the same scene the player joined just before.
      for( int i = 0; i < trafficCars.length; i++ ) {
        trafficCars[ i ].attach( scene );
      }
      // setup runs once, after the player and all seven traffic cars have attached and before any
      // configure or setStart call. Every branch keeps this attach, setup, then start order.
      scene.setup();
      
      // traffic car behaviour
      trafficCars[ 0 ].configure( 7, 3, ( short ) 0 );
      trafficCars[ 1 ].configure( 5, 5, ( short ) 1 );
      trafficCars[ 2 ].configure( 5, 7, ( short ) 2 );
      trafficCars[ 3 ].configure( 10, 7, ( short ) 0 );
      trafficCars[ 4 ].configure( 5, 11, ( short ) 1 );
      trafficCars[ 5 ].configure( 9, 11, ( short ) 2 );
      trafficCars[ 6 ].configure( 9, 3, ( short ) 0 );
      
      // The first and third arguments, 57344 and 40960, are the same pair that ends the stage 3
      // and stage 5 path tables. The second argument is 50 in every branch, written as 0x0032 in
      // the race and time-trial branches.
      playerCar.setStart( 57344, 50, 40960, 0x0C00 );
      
      break;
      
    // The lap stages share one setup, which matches stage 0 except that the last traffic car gets
    // a coloured binding. Each lap stage then chooses its own start, path table and TimedEffect
    // below.
    case 1:
    case 3:
    case 5:
    case 7:
      // ステージ1 & 3 & 5 & 7
      
      mode = MODE_LAP;
      
      // course is not cleared here, because the nested switch below always assigns it for 1, 3, 5
      // and 7.
      obstacles = null;
      
      // The same eight slots as in stage 0: the player's figure at 0 and traffic figures at 1 to
      // 7.
      models = new Figure[ 8 ];
      cars = new Entity[ 8 ];
      try {
        
        // player car model
        switch( carNumber ) {
        case 0:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHALLENGER.mbac" ) );
          break;
        case 1:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
          break;
        case 2:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
          break;
        case 3:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/DRIVE_VAN.mbac" ) );
          break;
        }
        
        playerTextures = new Texture[ 2 ];
        playerTextures[ 0 ] = terrainTex[ 0 ];
        playerTextures[ 1 ] = carTex;
        // The same two-entry texture array as in stage 0, terrain texture first and car texture
        // second.
        models[ 0 ].setTexture( playerTextures );
        
        // models
        models[ 1 ] = new Figure( AssetLoader.load( "/data/BENZ.mbac" ) );
        models[ 2 ] = new Figure( AssetLoader.load( "/data/FIAT.mbac" ) );
        models[ 3 ] = new Figure( AssetLoader.load( "/data/PICKUP.mbac" ) );
        models[ 4 ] = new Figure( AssetLoader.load( "/data/VAN.mbac" ) );
        models[ 5 ] = new Figure( AssetLoader.load( "/data/TAXI.mbac" ) );
        models[ 6 ] = new Figure( AssetLoader.load( "/data/GRANADA.mbac" ) );
        models[ 7 ] = new Figure( AssetLoader.load( "/data/POLICE.mbac" ) );
        // As in stage 0, slot 0 is skipped so the player's texture pair stays in place.
        for( int i = 1; i < models.length; i++ ) {
          models[ i ].setTexture( terrainTex[ 0 ] );
        }
        
        // Stops one short, so the last slot is not built as a plain binding; the coloured binding
        // below fills it instead.
        for( int i = 0; i < cars.length - 1; i++ ) {
          cars[ i ] = new FigureBinding( models[ i ], 500 );
        }
        
        // パトカー用の色テーブル
        final int[] policeColors = { 0, 76, 27, 103, 33, 224, 64, 255 };
        // The police figure is wrapped together with the terrain texture and an eight-int colour
        // table. This one entity is trafficCars[6]'s body, is merged into combined, and is the
        // last argument of every TimedEffect below.
        cars[ 7 ] = new ColoredFigureBinding( models[ 7 ], terrainTex[ 0 ], policeColors, 500 );
      
        // The same six merges as in stage 0, this time including the coloured entity at index 7.
        combined = cars[ 1 ];
        for( int i = 2; i < cars.length; i++ ) {
          combined = combined.merge( cars[ i ] );
        }
        
      } catch( Exception ex ) { ex.printStackTrace(); }
      
      // scene
      scene = new Scene();
      
      // The stage data is set before anything attaches, as in every branch.
      scene.setStageData( stageData );
      
      // player car
      switch( carNumber ) {
      // The same four start-coordinate sets as in stage 0.
      case 0:
        playerCar = new PlayerCar( 193.424f, 129.696f, 481.445f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 1:
        playerCar = new PlayerCar( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 2:
        playerCar = new PlayerCar( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 3:
        playerCar = new PlayerCar( 160.392f, 161.809f, 418.087f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      }
      
      // traffic cars
      trafficCars = new TrafficCar[ 7 ];
      // The same seven positions and entity pairing as in stage 0, so trafficCars[6] carries the
      // coloured police entity.
      trafficCars[ 0 ] = new TrafficCar( 144.502f, 120.435f, 387.789f, 0.0f, 0.0f, 0.0f, cars[ 1 ], stageData );
      trafficCars[ 1 ] = new TrafficCar( 128.157f, 115.326f, 301.014f, 0.0f, 0.0f, 0.0f, cars[ 2 ], stageData );
      trafficCars[ 2 ] = new TrafficCar( 167.277f, 157.352f, 438.196f, 0.0f, 0.0f, 0.0f, cars[ 3 ], stageData );
      trafficCars[ 3 ] = new TrafficCar( 168.363f, 176.510f, 408.775f, 0.0f, 0.0f, 0.0f, cars[ 4 ], stageData );
      trafficCars[ 4 ] = new TrafficCar( 144.502f, 133.415f, 377.272f, 0.0f, 0.0f, 0.0f, cars[ 5 ], stageData );
      trafficCars[ 5 ] = new TrafficCar( 157.416f, 117.976f, 391.462f, 0.0f, 0.0f, 0.0f, cars[ 6 ], stageData );
      trafficCars[ 6 ] = new TrafficCar( 144.502f, 133.829f, 377.272f, 0.0f, 0.0f, 0.0f, cars[ 7 ], stageData );
      
      playerCar.attach( scene );
      for( int i = 0; i < trafficCars.length; i++ ) {
        trafficCars[ i ].attach( scene );
      }
      // setup again follows all eight attaches and comes before configure and setStart.
      scene.setup();
      
      // traffic car behaviour
      trafficCars[ 0 ].configure( 7, 3, ( short ) 0 );
      trafficCars[ 1 ].configure( 5, 5, ( short ) 1 );
      trafficCars[ 2 ].configure( 5, 7, ( short ) 2 );
      trafficCars[ 3 ].configure( 10, 7, ( short ) 0 );
      trafficCars[ 4 ].configure( 5, 11, ( short ) 1 );
      trafficCars[ 5 ].configure( 9, 11, ( short ) 2 );
      trafficCars[ 6 ].configure( 9, 3, ( short ) 0 );
      
      // Only the player's start, the path table, the first TimedEffect argument and the camera
      // mode vary between the lap stages.
      switch( stageNumber ) {
      default:
        break;
        
      case 1:
        // ステージ1
        
        playerCar.setStart( 32768, 50, 8192, 0x0400 );
        
        // The path tables come in groups of three ints: stage 1 has 6 values, stage 3 has 9, stage
        // 5 has 12 and stage 7 has 15.
        int[] stage1Path = { 6, 45056, 40960, 0, 28672, 28672 };
        // Each lap course gets its own first argument (80000 here), the stage's path table, the
        // track texture and the coloured entity cars[7].
        course = new TimedEffect( 80000, stage1Path, trackTex, cars[ 7 ] );
        
        break;
        
      case 3:
        // ステージ3
        
        playerCar.setStart( 36864, 50, 12288, 0xC00 );
        
        // The last group, 0, 57344, 40960, ends stage 5's table as well.
        int[] stage3Path = { 4, 20480, 45056, 3, 28672, 20480, 0, 57344, 40960 };
        // The same constructor shape as stage 1, with 120000 as the first argument.
        course = new TimedEffect( 120000, stage3Path, trackTex, cars[ 7 ] );
        
        break;
        
      case 5:
        // ステージ5
        
        playerCar.setStart( 57344, 50, 40960, 0xC00 );
        
        // Four groups of three. The last two values repeat this stage's setStart first and third
        // arguments, 57344 and 40960.
        int[] stage5Path = { 5, 53248, 12288, 1, 32768, 8192, 1, 24576, 28672, 0, 57344, 40960 };
        
        // The first argument is 220000, the largest among the lap stages.
        course = new TimedEffect( 220000, stage5Path, trackTex, cars[ 7 ] );
        
        break;
        
      case 7:
        // ステージ7
        
        playerCar.setStart( 36864, 50, 12288, 0xC00 );
        
        // Five groups of three, one per row. The first value is 2 in four rows and 0 in the last.
        int[] stage7Path = {
          2, 28672, 20480,
          2, 20480, 45056,
          2, 28672, 36864,
          2, 45056, 36864,
          0, 45056, 20480
        };
        
        // The first argument here is 170000, with the same texture and entity arguments as the
        // other lap stages.
        course = new TimedEffect( 170000, stage7Path, trackTex, cars[ 7 ] );
        
        // Stage 7 is the only lap stage that switches to camera mode 3, and it does so after
        // setStart.
        playerCar.setCameraMode( 3 );
        
        break;
      }
      
      break;
      
    // A race against one route-following opponent, with no traffic cars.
    case 2:
      // ステージ2
      
      mode = MODE_RACE;
      
      // Cleared so traffic cars from an earlier load are not kept alongside the opponent.
      trafficCars = null;
      // Two slots: the player's figure and one opponent figure.
      models = new Figure[ 2 ];
      cars = new Entity[ 2 ];
      try {
        
        // player car model
        switch( carNumber ) {
        case 0:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHALLENGER.mbac" ) );
          break;
        case 1:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
          break;
        case 2:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
          break;
        case 3:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/DRIVE_VAN.mbac" ) );
          break;
        }
      
        playerTextures = new Texture[ 2 ];
        playerTextures[ 0 ] = terrainTex[ 0 ];
        playerTextures[ 1 ] = carTex;
        models[ 0 ].setTexture( playerTextures );
      
        // models
        models[ 1 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
        // The opponent's figure gets the whole terrainTex array, while the traffic figures in
        // other branches get only its first entry.
        for( int i = 1; i < models.length; i++ ) {
          models[ i ].setTexture( terrainTex );
        }
      
        // Both figures become bindings with the same 500 argument.
        for( int i = 0; i < cars.length; i++ ) {
          cars[ i ] = new FigureBinding( models[ i ], 500 );
        }
      
        // With only two entities, combined is just the opponent's entity and no merge runs.
        combined = cars[ 1 ];
        
      } catch( Exception ex ) { }
      
      // scene
      scene = new Scene();
      
      // As in every branch, the stage data reaches the scene before the player is created and
      // attached.
      scene.setStageData( stageData );
      
      // player car
      switch( carNumber ) {
      case 0:
        // The same four start-coordinate sets as the other branches, chosen by carNumber.
        playerCar = new PlayerCar( 193.424f, 129.696f, 481.445f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 1:
        playerCar = new PlayerCar( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 2:
        playerCar = new PlayerCar( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 3:
        playerCar = new PlayerCar( 160.392f, 161.809f, 418.087f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      }
      
      // setup placements
      final int[] stage2Placements = {
        0x7000, 0, 0x7000,
        0x1000, 0, 0x7000,
        0x1000, 0, 0xD800,
        0x1258, 0, 0xDDA8,
        0x1800, 0, 0xE000,
        0x5000, 0, 0xE000,
        0x5000, 0, 0x9000,
        0x9000, 0, 0x9000,
        0x9000, 0, 0x7000,
        0xA000, 0, 0x7000,
        0xA000, 0, 0x5000,
        0x9000, 0, 0x5000,
        0x9000, 0, 0x3000,
      };
      
      // The opponent is created at the coordinates used for the carNumber 1 player and takes the
      // route table, three ints per row with the middle one zero. The same array reference then
      // goes to playerCar.setRoute.
      obstacles = new Placement[ 1 ];
      obstacles[ 0 ] = new Placement( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 1 ], stageData, stage2Placements );
      
      // register with the scene
      playerCar.setRoute( stage2Placements );
      // The player attaches before the opponents, the same order the traffic branches use.
      playerCar.attach( scene );
      for( int i = 0; i < obstacles.length; i++ ) {
        obstacles[ i ].attach( scene );
      }
      // setup runs after both actors have attached and before any start call.
      scene.setup();
      
      // get opponents ready
      obstacles[ 0 ].setStartOffset( 0x0032, -0x012C, 0x0C00 );
      // The player's first and third start values, 0x7000 and 0x7000, repeat the first route row
      // (0x7000, 0, 0x7000). The fourth value, 0x0C00, equals the opponent's third offset
      // argument.
      playerCar.setStart( 0x7000, 0x0032, 0x7000, 0x0C00 );
      
      // 100 values, filled one by one. The identical table appears again as stage9Inf, so an edit
      // here has to be repeated there.
      final int[] stage2Inf = new int[ 100 ];
      stage2Inf[ 0 ]  = 1; stage2Inf[ 1 ]  = 1; stage2Inf[ 2 ]  = 7; stage2Inf[ 3 ]  = 7; stage2Inf[ 4 ]  = 3; stage2Inf[ 5 ]  = 0;
      stage2Inf[ 6 ]  = 7; stage2Inf[ 7 ]  = 7; stage2Inf[ 8 ]  = 0; stage2Inf[ 9 ]  = 0; stage2Inf[ 10 ] = 7; stage2Inf[ 11 ] = 7;
      stage2Inf[ 12 ] = 1; stage2Inf[ 13 ] = 1; stage2Inf[ 14 ] = 5; stage2Inf[ 15 ] = 7; stage2Inf[ 16 ] = 3; stage2Inf[ 17 ] = 0;
      stage2Inf[ 18 ] = 5; stage2Inf[ 19 ] = 7; stage2Inf[ 20 ] = 3; stage2Inf[ 21 ] = 0; stage2Inf[ 22 ] = 3; stage2Inf[ 23 ] = 7;
      stage2Inf[ 24 ] = 3; stage2Inf[ 25 ] = 0; stage2Inf[ 26 ] = 1; stage2Inf[ 27 ] = 7; stage2Inf[ 28 ] = 0; stage2Inf[ 29 ] = 1;
      stage2Inf[ 30 ] = 1; stage2Inf[ 31 ] = 11; stage2Inf[ 32 ] = 0; stage2Inf[ 33 ] = 0; stage2Inf[ 34 ] = 5; stage2Inf[ 35 ] = 14;
      stage2Inf[ 36 ] = 2; stage2Inf[ 37 ] = 1; stage2Inf[ 38 ] = 5; stage2Inf[ 39 ] = 11; stage2Inf[ 40 ] = 0; stage2Inf[ 41 ] = 0;
      stage2Inf[ 42 ] = 5; stage2Inf[ 43 ] = 11; stage2Inf[ 44 ] = 3; stage2Inf[ 45 ] = 1; stage2Inf[ 46 ] = 5; stage2Inf[ 47 ] = 9;
      stage2Inf[ 48 ] = 3; stage2Inf[ 49 ] = 1; stage2Inf[ 50 ] = 7; stage2Inf[ 51 ] = 9; stage2Inf[ 52 ] = 1; stage2Inf[ 53 ] = 0;
      stage2Inf[ 54 ] = 9; stage2Inf[ 55 ] = 9; stage2Inf[ 56 ] = 3; stage2Inf[ 57 ] = 1; stage2Inf[ 58 ] = 9; stage2Inf[ 59 ] = 7;
      stage2Inf[ 60 ] = 2; stage2Inf[ 61 ] = 1; stage2Inf[ 62 ] = 9; stage2Inf[ 63 ] = 7; stage2Inf[ 64 ] = 0; stage2Inf[ 65 ] = 0;
      stage2Inf[ 66 ] = 10; stage2Inf[ 67 ] = 7; stage2Inf[ 68 ] = 1; stage2Inf[ 69 ] = 0; stage2Inf[ 70 ] = 10; stage2Inf[ 71 ] = 7;
      stage2Inf[ 72 ] = 3; stage2Inf[ 73 ] = 0; stage2Inf[ 74 ] = 10; stage2Inf[ 75 ] = 5; stage2Inf[ 76 ] = 0; stage2Inf[ 77 ] = 0;
      stage2Inf[ 78 ] = 10; stage2Inf[ 79 ] = 5; stage2Inf[ 80 ] = 2; stage2Inf[ 81 ] = 1; stage2Inf[ 82 ] = 9; stage2Inf[ 83 ] = 5;
      stage2Inf[ 84 ] = 1; stage2Inf[ 85 ] = 1; stage2Inf[ 86 ] = 9; stage2Inf[ 87 ] = 5; stage2Inf[ 88 ] = 2; stage2Inf[ 89 ] = 1;
      stage2Inf[ 90 ] = 9; stage2Inf[ 91 ] = 3; stage2Inf[ 92 ] = 3; stage2Inf[ 93 ] = 0; stage2Inf[ 94 ] = 9; stage2Inf[ 95 ] = 3;
      stage2Inf[ 96 ] = 0; stage2Inf[ 97 ] = 0; stage2Inf[ 98 ] = 9; stage2Inf[ 99 ] = 3;
      
      // Six ints. The first two are the first route row's outer values (0x7000, 0x7000), the
      // fourth and fifth are the last row's (0x9000, 0x3000), and the third and sixth, here 0x0
      // and 0x0400, vary by stage.
      int[] stage2Process = { 0x7000, 0x7000, 0x0,  0x9000, 0x3000, 0x0400 };
      
      // RaceStage receives the Inf table, the process table, the track texture, the opponents
      // array, the player and the scene, so every actor it needs exists before it is built.
      course = new RaceStage( stage2Inf, stage2Process, trackTex, obstacles, playerCar, scene );
      
      // A collection runs here, and again after the switch, once this stage's setup arrays are no
      // longer referenced.
      System.gc();
      
      break;
      
    // The same layout as stage 2, with one opponent on a longer route table.
    case 4:
      // ステージ4
      
      mode = MODE_RACE;
      
      // As in stage 2, leftover traffic cars from a previous load are dropped.
      trafficCars = null;
      models = new Figure[ 2 ];
      cars = new Entity[ 2 ];
      try {
        
        // player car model
        switch( carNumber ) {
        case 0:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHALLENGER.mbac" ) );
          break;
        case 1:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
          break;
        case 2:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
          break;
        case 3:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/DRIVE_VAN.mbac" ) );
          break;
        }
      
        playerTextures = new Texture[ 2 ];
        playerTextures[ 0 ] = terrainTex[ 0 ];
        playerTextures[ 1 ] = carTex;
        models[ 0 ].setTexture( playerTextures );
      
        // models
        models[ 1 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
        for( int i = 1; i < models.length; i++ ) {
          // Like stage 2, the opponent's figure receives the whole terrainTex array.
          models[ i ].setTexture( terrainTex );
        }
      
        for( int i = 0; i < cars.length; i++ ) {
          cars[ i ] = new FigureBinding( models[ i ], 500 );
        }
      
        // There are only two entities again, so combined is the opponent's entity.
        combined = cars[ 1 ];
        
      } catch( Exception ex ) { ex.printStackTrace(); }
      
      // scene
      scene = new Scene();
      
      scene.setStageData( stageData );
      
      // player car
      switch( carNumber ) {
      case 0:
        playerCar = new PlayerCar( 193.424f, 129.696f, 481.445f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 1:
        playerCar = new PlayerCar( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 2:
        playerCar = new PlayerCar( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 3:
        playerCar = new PlayerCar( 160.392f, 161.809f, 418.087f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      }
      
      // setup placements
      final int[] stage4Placements = {
        0xE000, 0, 0xA000,
        0xD800, 0, 0xA000,
        0xD258, 0, 0xA258,
        0xD000, 0, 0xA800,
        0xD000, 0, 0xB800,
        0xD258, 0, 0xBDA8,
        0xD800, 0, 0xC000,
        0xDDA8, 0, 0xC258,
        0xE000, 0, 0xC800,
        0xE000, 0, 0xE000,
        0xD800, 0, 0xE000,
        0xC800, 0, 0xE000,
        0xB800, 0, 0xE000,
        0xA800, 0, 0xE000,
        0x9000, 0, 0xE000,
        0x9000, 0, 0xB000,
        0xA800, 0, 0xB000,
        0xADA8, 0, 0xADA8,
        0xB000, 0, 0xA800,
        0xB000, 0, 0x8800,
        0xADA8, 0, 0x8258,
        0xA800, 0, 0x8000,
        0xA258, 0, 0x7DA8,
        0xA000, 0, 0x7800,
        0xA000, 0, 0x5000,
        0xB000, 0, 0x5000
      };
      
      // A single opponent starts at the carNumber 1 coordinates and takes the route table. The
      // same array reference is also given to playerCar.setRoute.
      obstacles = new Placement[ 1 ];
      obstacles[ 0 ] = new Placement( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 1 ], stageData, stage4Placements );
      
      // register with the scene
      playerCar.setRoute( stage4Placements );
      // Attach order and the setup call match stage 2.
      playerCar.attach( scene );
      for( int i = 0; i < obstacles.length; i++ ) {
        obstacles[ i ].attach( scene );
      }
      scene.setup();
      
      // get opponents ready
      obstacles[ 0 ].setStartOffset( 0x0032, -0x012C, 0x0C00 );
      // The start pair 0xE000, 0xA000 repeats the first route row's outer values, and the fourth
      // value, 0x0C00, matches the opponent's third offset argument.
      playerCar.setStart( 0xE000, 0x0032, 0xA000, 0x0C00 );
      
      // 32 values, identical to stage10Inf, so edit both together.
      final int[] stage4Inf = new int[ 32 ];
      stage4Inf[ 0 ]  = 0; stage4Inf[ 1 ]  = 1; stage4Inf[ 2 ]  = 14; stage4Inf[ 3 ]  = 14; stage4Inf[ 4 ]  = 2; stage4Inf[ 5 ]  = 1;
      stage4Inf[ 6 ]  = 9; stage4Inf[ 7 ]  = 14; stage4Inf[ 8 ]  = 3; stage4Inf[ 9 ]  = 1; stage4Inf[ 10 ] = 9; stage4Inf[ 11 ] = 11;
      stage4Inf[ 12 ] = 2; stage4Inf[ 13 ] = 1; stage4Inf[ 14 ] = 9; stage4Inf[ 15 ] = 11; stage4Inf[ 16 ] = 2; stage4Inf[ 17 ] = 1;
      stage4Inf[ 18 ] = 10; stage4Inf[ 19 ] = 7; stage4Inf[ 20 ] = 0; stage4Inf[ 21 ] = 0; stage4Inf[ 22 ] = 10; stage4Inf[ 23 ] = 7;
      stage4Inf[ 24 ] = 3; stage4Inf[ 25 ] = 1; stage4Inf[ 26 ] = 10; stage4Inf[ 27 ] = 5; stage4Inf[ 28 ] = 2; stage4Inf[ 29 ] = 1;
      stage4Inf[ 30 ] = 10; stage4Inf[ 31 ] = 5;
      
      // 0xE000, 0xA000 come from the first route row and 0xB000, 0x5000 from the last (0xB000, 0,
      // 0x5000). Here both the third and the sixth value are zero.
      int[] stage4Process = { 0xE000, 0xA000, 0x0,  0xB000, 0x5000, 0x0 };
      
      // Built the same way as stage 2's course, using this stage's own Inf and process tables.
      course = new RaceStage( stage4Inf, stage4Process, trackTex, obstacles, playerCar, scene );
      
      System.gc();
      
      break;
      
    // A race against two route-following opponents.
    case 6:
      // ステージ6
      
      mode = MODE_RACE;
      
      trafficCars = null;
      // Three slots: the player and two opponents.
      models = new Figure[ 3 ];
      cars = new Entity[ 3 ];
      try {
        
        // player car model
        switch( carNumber ) {
        case 0:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHALLENGER.mbac" ) );
          break;
        case 1:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
          break;
        case 2:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
          break;
        case 3:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/DRIVE_VAN.mbac" ) );
          break;
        }
      
        playerTextures = new Texture[ 2 ];
        playerTextures[ 0 ] = terrainTex[ 0 ];
        playerTextures[ 1 ] = carTex;
        models[ 0 ].setTexture( playerTextures );
      
        // models
        models[ 1 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
        // The second opponent's figure is loaded from the same file as the carNumber 2 player, and
        // the first from the carNumber 1 player's file.
        models[ 2 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
        for( int i = 1; i < models.length; i++ ) {
          models[ i ].setTexture( terrainTex );
        }
      
        for( int i = 0; i < cars.length; i++ ) {
          cars[ i ] = new FigureBinding( models[ i ], 500 );
        }
      
        // With three entities this is a single merge: cars[1] with cars[2].
        combined = cars[ 1 ];
        for( int i = 2; i < cars.length; i++ ) {
          combined = combined.merge( cars[ i ] );
        }
        
      } catch( Exception ex ) { ex.printStackTrace(); }
      
      // scene
      scene = new Scene();
      
      scene.setStageData( stageData );
      
      // player car
      switch( carNumber ) {
      case 0:
        playerCar = new PlayerCar( 193.424f, 129.696f, 481.445f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 1:
        playerCar = new PlayerCar( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 2:
        playerCar = new PlayerCar( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 3:
        playerCar = new PlayerCar( 160.392f, 161.809f, 418.087f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      }
      
      // setup placements
      final int[] stage6Placements = {
        0x8000, 0, 0x2000,
        0x7000, 0, 0x2000,
        0x7000, 0, 0x3000,
        0x5000, 0, 0x3000,
        0x5000, 0, 0x1000,
        0x1800, 0, 0x1000,
        0x1258, 0, 0x1258,
        0x1000, 0, 0x1800,
        0x1000, 0, 0x7000,
        0x5000, 0, 0x7000,
        0x5000, 0, 0xB000,
        0x9000, 0, 0xB000,
        0x9000, 0, 0x7000,
        0x7000, 0, 0x7000,
        0x7000, 0, 0x5000,
        0x9000, 0, 0x5000,
        0x9000, 0, 0x3000,
      };
      
      // Two opponents start at the coordinate sets used for the carNumber 1 and carNumber 2
      // players. Both get the same route table, which also goes to playerCar.setRoute.
      obstacles = new Placement[ 2 ];
      obstacles[ 0 ] = new Placement( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 1 ], stageData, stage6Placements );
      obstacles[ 1 ] = new Placement( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 2 ], stageData, stage6Placements );
      
      // register with the scene
      playerCar.setRoute( stage6Placements );
      playerCar.attach( scene );
      for( int i = 0; i < obstacles.length; i++ ) {
        obstacles[ i ].attach( scene );
      }
      scene.setup();
      
      // get opponents ready
      obstacles[ 0 ].setStartOffset( 0x0032, -0x012C, 0x0C00 );
      // The two offsets differ only in the sign of the second argument, −0x012C and +0x012C (300).
      // The first argument is 0x0032 for both, and the third is 0x0C00, matching the player's
      // fourth start value.
      obstacles[ 1 ].setStartOffset( 0x0032, 0x012C, 0x0C00 );
      playerCar.setStart( 0x8000, 0x0032, 0x2000, 0x0C00 );
      // Camera mode 3 is set after setStart, the same order stage 8 uses.
      playerCar.setCameraMode( 3 );
      
      // 120 values, identical to stage11Inf.
      final int[] stage6Inf = new int[ 120 ];
      stage6Inf[ 0 ]   = 1; stage6Inf[ 1 ]   = 1; stage6Inf[ 2 ]   = 8; stage6Inf[ 3 ]   = 2; stage6Inf[ 4 ]   = 3; stage6Inf[ 5 ]   = 0;
      stage6Inf[ 6 ]   = 8; stage6Inf[ 7 ]   = 2; stage6Inf[ 8 ]   = 0; stage6Inf[ 9 ]   = 0; stage6Inf[ 10 ]  = 8; stage6Inf[ 11 ]  = 2;
      stage6Inf[ 12 ]  = 3; stage6Inf[ 13 ]  = 0; stage6Inf[ 14 ]  = 7; stage6Inf[ 15 ]  = 2; stage6Inf[ 16 ]  = 1; stage6Inf[ 17 ]  = 1;
      stage6Inf[ 18 ]  = 7; stage6Inf[ 19 ]  = 3; stage6Inf[ 20 ]  = 0; stage6Inf[ 21 ]  = 1; stage6Inf[ 22 ]  = 7; stage6Inf[ 23 ]  = 3;
      stage6Inf[ 24 ]  = 2; stage6Inf[ 25 ]  = 1; stage6Inf[ 26 ]  = 5; stage6Inf[ 27 ]  = 3; stage6Inf[ 28 ]  = 1; stage6Inf[ 29 ]  = 1;
      stage6Inf[ 30 ]  = 5; stage6Inf[ 31 ]  = 3; stage6Inf[ 32 ]  = 0; stage6Inf[ 33 ]  = 0; stage6Inf[ 34 ]  = 5; stage6Inf[ 35 ]  = 1;
      stage6Inf[ 36 ]  = 1; stage6Inf[ 37 ]  = 0; stage6Inf[ 38 ]  = 1; stage6Inf[ 39 ]  = 7; stage6Inf[ 40 ]  = 3; stage6Inf[ 41 ]  = 1;
      stage6Inf[ 42 ]  = 3; stage6Inf[ 43 ]  = 7; stage6Inf[ 44 ]  = 3; stage6Inf[ 45 ]  = 1; stage6Inf[ 46 ]  = 5; stage6Inf[ 47 ]  = 7;
      stage6Inf[ 48 ]  = 0; stage6Inf[ 49 ]  = 1; stage6Inf[ 50 ]  = 5; stage6Inf[ 51 ]  = 7; stage6Inf[ 52 ]  = 0; stage6Inf[ 53 ]  = 1;
      stage6Inf[ 54 ]  = 5; stage6Inf[ 55 ]  = 9; stage6Inf[ 56 ]  = 1; stage6Inf[ 57 ]  = 0; stage6Inf[ 58 ]  = 5; stage6Inf[ 59 ]  = 11;
      stage6Inf[ 60 ]  = 2; stage6Inf[ 61 ]  = 0; stage6Inf[ 62 ]  = 5; stage6Inf[ 63 ]  = 11; stage6Inf[ 64 ]  = 0; stage6Inf[ 65 ]  = 0;
      stage6Inf[ 66 ]  = 9; stage6Inf[ 67 ]  = 11; stage6Inf[ 68 ]  = 1; stage6Inf[ 69 ]  = 0; stage6Inf[ 70 ]  = 9; stage6Inf[ 71 ]  = 11;
      stage6Inf[ 72 ]  = 2; stage6Inf[ 73 ]  = 1; stage6Inf[ 74 ]  = 9; stage6Inf[ 75 ]  = 9; stage6Inf[ 76 ]  = 3; stage6Inf[ 77 ]  = 0;
      stage6Inf[ 78 ]  = 9; stage6Inf[ 79 ]  = 7; stage6Inf[ 80 ]  = 0; stage6Inf[ 81 ]  = 0; stage6Inf[ 82 ]  = 9; stage6Inf[ 83 ]  = 7;
      stage6Inf[ 84 ]  = 2; stage6Inf[ 85 ]  = 1; stage6Inf[ 86 ]  = 7; stage6Inf[ 87 ]  = 7; stage6Inf[ 88 ]  = 1; stage6Inf[ 89 ]  = 1;
      stage6Inf[ 90 ]  = 7; stage6Inf[ 91 ]  = 7; stage6Inf[ 92 ]  = 3; stage6Inf[ 93 ]  = 1; stage6Inf[ 94 ]  = 7; stage6Inf[ 95 ]  = 5;
      stage6Inf[ 96 ]  = 2; stage6Inf[ 97 ]  = 1; stage6Inf[ 98 ]  = 7; stage6Inf[ 99 ]  = 5; stage6Inf[ 100 ] = 0; stage6Inf[ 101 ] = 0;
      stage6Inf[ 102 ] = 9; stage6Inf[ 103 ] = 5; stage6Inf[ 104 ] = 1; stage6Inf[ 105 ] = 0; stage6Inf[ 106 ] = 9; stage6Inf[ 107 ] = 5;
      stage6Inf[ 108 ] = 3; stage6Inf[ 109 ] = 1; stage6Inf[ 110 ] = 9; stage6Inf[ 111 ] = 3; stage6Inf[ 112 ] = 2; stage6Inf[ 113 ] = 1;
      stage6Inf[ 114 ] = 9; stage6Inf[ 115 ] = 3; stage6Inf[ 116 ] = 0; stage6Inf[ 117 ] = 0; stage6Inf[ 118 ] = 9; stage6Inf[ 119 ] = 3;
      
      // The first route row gives 0x8000, 0x2000 and the last row gives 0x9000, 0x3000. The third
      // and sixth values are 0x0 and 0x0400, as in stage 2.
      int[] stage6Process = { 0x8000, 0x2000, 0x0,  0x9000, 0x3000, 0x0400 };
      
      course = new RaceStage( stage6Inf, stage6Process, trackTex, obstacles, playerCar, scene );
      
      System.gc();
      
      break;
      
    // Like stage 6, a race against two opponents, but with the longest route table, whose rows
    // include a non-zero middle value.
    case 8:
      // ステージ8
      
      mode = MODE_RACE;
      
      trafficCars = null;
      models = new Figure[ 3 ];
      // Three entities: the player and two opponents, the same figure files as stage 6.
      cars = new Entity[ 3 ];
      try {
        
        // player car model
        switch( carNumber ) {
        case 0:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHALLENGER.mbac" ) );
          break;
        case 1:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
          break;
        case 2:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
          break;
        case 3:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/DRIVE_VAN.mbac" ) );
          break;
        }
      
        playerTextures = new Texture[ 2 ];
        playerTextures[ 0 ] = terrainTex[ 0 ];
        playerTextures[ 1 ] = carTex;
        models[ 0 ].setTexture( playerTextures );
      
        // models
        models[ 1 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
        models[ 2 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
        for( int i = 1; i < models.length; i++ ) {
          models[ i ].setTexture( terrainTex );
        }
      
        for( int i = 0; i < cars.length; i++ ) {
          cars[ i ] = new FigureBinding( models[ i ], 500 );
        }
      
        // A single merge joins the two opponents' entities, as in stage 6.
        combined = cars[ 1 ];
        for( int i = 2; i < cars.length; i++ ) {
          combined = combined.merge( cars[ i ] );
        }
        
      } catch( Exception ex ) { }
      
      // scene
      scene = new Scene();
      
      scene.setStageData( stageData );
      
      // player car
      switch( carNumber ) {
      case 0:
        playerCar = new PlayerCar( 193.424f, 129.696f, 481.445f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 1:
        playerCar = new PlayerCar( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 2:
        playerCar = new PlayerCar( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 3:
        playerCar = new PlayerCar( 160.392f, 161.809f, 418.087f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      }
      
      // setup placements
      final int[] stage8Placements = {
        0x3000, 0, 0x6000,
        0x3000, 0, 0x4800,
        0x3258, 0, 0x4258,
        0x3800, 0, 0x4000,
        0x3DA8, 0, 0x3DA8,
        0x4000, 0, 0x3800,
        0x4258, 0, 0x3258,
        0x4800, 0, 0x3000,
        0x5000, 0, 0x3000,
        0x5000, 0, 0x1000,
        0x9000, 0, 0x1000,
        0x9000, 0, 0x2000,
        0x7000, 0, 0x2000,
        0x7000, 0, 0x3000,
        0x9000, 0, 0x3000,
        0x9000, 0, 0x5000,
        0x7000, 0, 0x5000,
        0x7000, 0, 0x7000,
        0x9000, 0, 0x7000,
        0x9000, 0, 0xB000,
        0xA800, 0, 0xB000,
        0xADA8, 0, 0xADA8,
        0xB000, 0, 0xA800,
        0xB000, 0, 0x8800,
        0xADA8, 0, 0x8258,
        0xA800, 0, 0x8000,
        0xA258, 0, 0x7DA8,
        0xA000, 0, 0x7800,
        0xA000, 0, 0x7000,
        0xA800, 0, 0x7000,
        0xB800, -721, 0x7000,
        0xC800, -721, 0x7000,
        0xD800, 0, 0x7000,
        0xF000, 0, 0x7000,
        0xF000, 0, 0xD800,
        0xEDA8, 0, 0xDDA8,
        0xE800, 0, 0xE000,
        0xE000, 0, 0xE000,
        0xE000, 0, 0xC800,
        0xDDA8, 0, 0xC258,
        0xD800, 0, 0xC000,
        0xD258, 0, 0xBDA8,
        0xD000, 0, 0xB800,
        0xD000, 0, 0xA800,
        0xD258, 0, 0xA258,
        0xD800, 0, 0xA000,
        0xE000, 0, 0xA000,
      };
      
      // Both opponents follow the same route table. Its two rows with first values 0xB800 and
      // 0xC800 are the only ones whose middle value is not zero (−721).
      obstacles = new Placement[ 2 ];
      obstacles[ 0 ] = new Placement( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 1 ], stageData, stage8Placements );
      obstacles[ 1 ] = new Placement( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 2 ], stageData, stage8Placements );
      
      // register with the scene
      playerCar.setRoute( stage8Placements );
      playerCar.attach( scene );
      for( int i = 0; i < obstacles.length; i++ ) {
        obstacles[ i ].attach( scene );
      }
      scene.setup();
      
      // get opponents ready
      obstacles[ 0 ].setStartOffset( -0x012C, 0x0032, 0x0800 );
      // Here ±0x012C sits in the first argument and 0x0032 in the second, swapped compared with
      // stages 2, 4 and 6. The third argument, 0x0800, matches the player's fourth start value.
      obstacles[ 1 ].setStartOffset( 0x012C, 0x0032, 0x0800 );
      // 0x3000 and 0x6000 repeat the first route row, and 0x0800 differs from the 0x0C00 the other
      // races use.
      playerCar.setStart( 0x3000, 0x0032, 0x6000, 0x0800 );
      playerCar.setCameraMode( 3 );
      
      // 116 values, identical to stage12Inf.
      final int[] stage8Inf = new int[ 116 ];
      stage8Inf[ 0 ]  = 2; stage8Inf[ 1 ]  = 1; stage8Inf[ 2 ]  = 3; stage8Inf[ 3 ]  = 6; stage8Inf[ 4 ]  = 0; stage8Inf[ 5 ]  = 0;
      stage8Inf[ 6 ]  = 3; stage8Inf[ 7 ]  = 6; stage8Inf[ 8 ]  = 1; stage8Inf[ 9 ]  = 0; stage8Inf[ 10 ] = 3; stage8Inf[ 11 ] = 6;
      stage8Inf[ 12 ] = 0; stage8Inf[ 13 ] = 0; stage8Inf[ 14 ] = 5; stage8Inf[ 15 ] = 3; stage8Inf[ 16 ] = 1; stage8Inf[ 17 ] = 0;
      stage8Inf[ 18 ] = 5; stage8Inf[ 19 ] = 3; stage8Inf[ 20 ] = 2; stage8Inf[ 21 ] = 1; stage8Inf[ 22 ] = 5; stage8Inf[ 23 ] = 1;
      stage8Inf[ 24 ] = 1; stage8Inf[ 25 ] = 0; stage8Inf[ 26 ] = 7; stage8Inf[ 27 ] = 1; stage8Inf[ 28 ] = 0; stage8Inf[ 29 ] = 1;
      stage8Inf[ 30 ] = 9; stage8Inf[ 31 ] = 1; stage8Inf[ 32 ] = 1; stage8Inf[ 33 ] = 1; stage8Inf[ 34 ] = 9; stage8Inf[ 35 ] = 2;
      stage8Inf[ 36 ] = 3; stage8Inf[ 37 ] = 0; stage8Inf[ 38 ] = 7; stage8Inf[ 39 ] = 2; stage8Inf[ 40 ] = 1; stage8Inf[ 41 ] = 0;
      stage8Inf[ 42 ] = 7; stage8Inf[ 43 ] = 3; stage8Inf[ 44 ] = 2; stage8Inf[ 45 ] = 0; stage8Inf[ 46 ] = 7; stage8Inf[ 47 ] = 3;
      stage8Inf[ 48 ] = 3; stage8Inf[ 49 ] = 1; stage8Inf[ 50 ] = 9; stage8Inf[ 51 ] = 3; stage8Inf[ 52 ] = 0; stage8Inf[ 53 ] = 1;
      stage8Inf[ 54 ] = 9; stage8Inf[ 55 ] = 3; stage8Inf[ 56 ] = 1; stage8Inf[ 57 ] = 1; stage8Inf[ 58 ] = 9; stage8Inf[ 59 ] = 5;
      stage8Inf[ 60 ] = 0; stage8Inf[ 61 ] = 1; stage8Inf[ 62 ] = 9; stage8Inf[ 63 ] = 5; stage8Inf[ 64 ] = 3; stage8Inf[ 65 ] = 0;
      stage8Inf[ 66 ] = 7; stage8Inf[ 67 ] = 5; stage8Inf[ 68 ] = 2; stage8Inf[ 69 ] = 0; stage8Inf[ 70 ] = 7; stage8Inf[ 71 ] = 5;
      stage8Inf[ 72 ] = 1; stage8Inf[ 73 ] = 0; stage8Inf[ 74 ] = 7; stage8Inf[ 75 ] = 7; stage8Inf[ 76 ] = 2; stage8Inf[ 77 ] = 0;
      stage8Inf[ 78 ] = 7; stage8Inf[ 79 ] = 7; stage8Inf[ 80 ] = 3; stage8Inf[ 81 ] = 1; stage8Inf[ 82 ] = 9; stage8Inf[ 83 ] = 7;
      stage8Inf[ 84 ] = 0; stage8Inf[ 85 ] = 1; stage8Inf[ 86 ] = 9; stage8Inf[ 87 ] = 7; stage8Inf[ 88 ] = 2; stage8Inf[ 89 ] = 0;
      stage8Inf[ 90 ] = 9; stage8Inf[ 91 ] = 9; stage8Inf[ 92 ] = 1; stage8Inf[ 93 ] = 0; stage8Inf[ 94 ] = 9; stage8Inf[ 95 ] = 11;
      stage8Inf[ 96 ] = 2; stage8Inf[ 97 ] = 0; stage8Inf[ 98 ] = 9; stage8Inf[ 99 ] = 11; stage8Inf[ 100 ] = 3; stage8Inf[ 101 ] = 1;
      stage8Inf[ 102 ] = 10; stage8Inf[ 103 ] = 7; stage8Inf[ 104 ] = 2; stage8Inf[ 105 ] = 1; stage8Inf[ 106 ] = 10; stage8Inf[ 107 ] = 7;
      stage8Inf[ 108 ] = 3; stage8Inf[ 109 ] = 1; stage8Inf[ 110 ] = 15; stage8Inf[ 111 ] = 7; stage8Inf[ 112 ] = 2; stage8Inf[ 113 ] = 1;
      stage8Inf[ 114 ] = 14; stage8Inf[ 115 ] = 14;
      
      // 0x3000, 0x6000 match the first route row and 0xE000, 0xA000 the last. This is the only
      // process table whose third value is non-zero (0x0C00) and whose sixth value is zero.
      int[] stage8Process = { 0x3000, 0x6000, 0x0C00,  0xE000, 0xA000, 0x0 };
      
      course = new RaceStage( stage8Inf, stage8Process, trackTex, obstacles, playerCar, scene );
      
      System.gc();
      
      break;
      
    // The time trials reuse the route, start and Inf tables of the races, with no opponents. Stage
    // s takes those of race stage 2 × (s − 8); for example, 11 takes stage 6's and 12 takes stage
    // 8's.
    case 9:
    case 10:
    case 11:
    case 12:
      // タイムトライアル
      
      mode = MODE_FINISH;
      
      // No traffic or opponents are kept; obstacles is cleared inside each nested case below.
      trafficCars = null;
      // Two slots: the player's figure and the ghost figure.
      models = new Figure[ 2 ];
      cars = new Entity[ 2 ];
      try {
        
        // ユーザーのデータ
        switch( carNumber ) {
        case 0:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHALLENGER.mbac" ) );
          break;
        case 1:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CHARGER.mbac" ) );
          break;
        case 2:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/CORVETTE.mbac" ) );
          break;
        case 3:
          models[ 0 ] = new Figure( AssetLoader.load( "/data/DRIVE_VAN.mbac" ) );
          break;
        }
        
        playerTextures = new Texture[ 2 ];
        playerTextures[ 0 ] = terrainTex[ 0 ];
        playerTextures[ 1 ] = carTex;
        models[ 0 ].setTexture( playerTextures );
        
        // 記録者のデータ
        switch( trackInf[ 0 ] ) {
        // trackInf[0] uses the same 0 to 3 numbering as carNumber, so the ghost's figure file
        // matches a player model. Any value other than 0, 1 or 2 reaches the default case and
        // loads the fourth figure.
        case 0:
          models[ 1 ] = new Figure( AssetLoader.load( "/data/CHALLENGER_GHOST.mbac" ) );
          break;
        case 1:
          models[ 1 ] = new Figure( AssetLoader.load( "/data/CHARGER_GHOST.mbac" ) );
          break;
        case 2:
          models[ 1 ] = new Figure( AssetLoader.load( "/data/CORVETTE_GHOST.mbac" ) );
          break;
        default:
          models[ 1 ] = new Figure( AssetLoader.load( "/data/DRIVE_VAN_GHOST.mbac" ) );
          break;
        }
        // The ghost's texture is made from an image resource and given trackInf[1] and trackInf[2]
        // through setColors before it is converted.
        ImageTexture ghostTex = new ImageTexture( "/data/all_cars.bmp" );
        ghostTex.setColors( trackInf[ 1 ], trackInf[ 2 ] );
        
        // The same layout as the player's textures, terrain texture at 0 and the converted image
        // at 1; releaseStage disposes entry 1.
        ghostTextures = new Texture[ 2 ];
        ghostTextures[ 0 ] = terrainTex[ 0 ];
        ghostTextures[ 1 ] = ghostTex.toTexture();
        models[ 1 ].setTexture( ghostTextures );
        
        // Only the converted Texture is kept, so the image wrapper is released here.
        ghostTex = null;
        
        // Both figures get plain bindings with the same 500 argument.
        for( int i = 0; i < cars.length; i++ ) {
          cars[ i ] = new FigureBinding( models[ i ], 500 );
        }
      
        // combined refers to the ghost's entity, which each GhostStage also receives directly as
        // cars[1].
        combined = cars[ 1 ];
        
      } catch( Exception ex ) { }
      
      // scene
      scene = new Scene();
      
      // The scene gets the stage data first, as in the other branches.
      scene.setStageData( stageData );
      
      // player car
      switch( carNumber ) {
      case 0:
        playerCar = new PlayerCar( 193.424f, 129.696f, 481.445f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 1:
        playerCar = new PlayerCar( 149.281f, 111.912f, 402.111f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 2:
        playerCar = new PlayerCar( 160.739f, 106.912f, 400.678f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      case 3:
        playerCar = new PlayerCar( 160.392f, 161.809f, 418.087f, 0.0f, 0.0f, 0.0f, cars[ 0 ], flameSprite );
        break;
      }
      
      // Camera mode 3 is set only when SaveData.unlockedLevel is above 5. Here it happens before
      // setStart, whereas the race stages set it after.
      if( SaveData.unlockedLevel > 5 ) {
        playerCar.setCameraMode( 3 );
      }
      
      // Each case sets the route, attaches only the player, runs setup, places the player and
      // builds a GhostStage from a path table and an Inf table.
      switch( stageNumber ) {
      default:
        break;
        
      case 9:
        
        // Identical to stage2Placements.
        final int[] stage9Placements = {
          0x7000, 0, 0x7000,
          0x1000, 0, 0x7000,
          0x1000, 0, 0xD800,
          0x1258, 0, 0xDDA8,
          0x1800, 0, 0xE000,
          0x5000, 0, 0xE000,
          0x5000, 0, 0x9000,
          0x9000, 0, 0x9000,
          0x9000, 0, 0x7000,
          0xA000, 0, 0x7000,
          0xA000, 0, 0x5000,
          0x9000, 0, 0x5000,
          0x9000, 0, 0x3000,
        };
        
        // With no opponents, the player is the only actor attached before setup.
        obstacles = null;
        playerCar.setRoute( stage9Placements );
        playerCar.attach( scene );
        scene.setup();
        
        // The same start as stage 2.
        playerCar.setStart( 0x7000, 0x0032, 0x7000, 0x0C00 );
        
        // Six ints: the first route row in full (0x7000, 0, 0x7000) and the last in full (0x9000,
        // 0, 0x3000). The middle values are kept, unlike the race process tables, which drop them
        // and carry two extra values.
        int[] stage9Path = { 0x7000, 0, 0x7000, 0x9000, 0, 0x3000 };
        
        // Identical to stage2Inf.
        int[] stage9Inf = new int[ 100 ];
        stage9Inf[ 0 ]  = 1; stage9Inf[ 1 ]  = 1; stage9Inf[ 2 ]  = 7; stage9Inf[ 3 ]  = 7; stage9Inf[ 4 ]  = 3; stage9Inf[ 5 ]  = 0;
        stage9Inf[ 6 ]  = 7; stage9Inf[ 7 ]  = 7; stage9Inf[ 8 ]  = 0; stage9Inf[ 9 ]  = 0; stage9Inf[ 10 ] = 7; stage9Inf[ 11 ] = 7;
        stage9Inf[ 12 ] = 1; stage9Inf[ 13 ] = 1; stage9Inf[ 14 ] = 5; stage9Inf[ 15 ] = 7; stage9Inf[ 16 ] = 3; stage9Inf[ 17 ] = 0;
        stage9Inf[ 18 ] = 5; stage9Inf[ 19 ] = 7; stage9Inf[ 20 ] = 3; stage9Inf[ 21 ] = 0; stage9Inf[ 22 ] = 3; stage9Inf[ 23 ] = 7;
        stage9Inf[ 24 ] = 3; stage9Inf[ 25 ] = 0; stage9Inf[ 26 ] = 1; stage9Inf[ 27 ] = 7; stage9Inf[ 28 ] = 0; stage9Inf[ 29 ] = 1;
        stage9Inf[ 30 ] = 1; stage9Inf[ 31 ] = 11; stage9Inf[ 32 ] = 0; stage9Inf[ 33 ] = 0; stage9Inf[ 34 ] = 5; stage9Inf[ 35 ] = 14;
        stage9Inf[ 36 ] = 2; stage9Inf[ 37 ] = 1; stage9Inf[ 38 ] = 5; stage9Inf[ 39 ] = 11; stage9Inf[ 40 ] = 0; stage9Inf[ 41 ] = 0;
        stage9Inf[ 42 ] = 5; stage9Inf[ 43 ] = 11; stage9Inf[ 44 ] = 3; stage9Inf[ 45 ] = 1; stage9Inf[ 46 ] = 5; stage9Inf[ 47 ] = 9;
        stage9Inf[ 48 ] = 3; stage9Inf[ 49 ] = 1; stage9Inf[ 50 ] = 7; stage9Inf[ 51 ] = 9; stage9Inf[ 52 ] = 1; stage9Inf[ 53 ] = 0;
        stage9Inf[ 54 ] = 9; stage9Inf[ 55 ] = 9; stage9Inf[ 56 ] = 3; stage9Inf[ 57 ] = 1; stage9Inf[ 58 ] = 9; stage9Inf[ 59 ] = 7;
        stage9Inf[ 60 ] = 2; stage9Inf[ 61 ] = 1; stage9Inf[ 62 ] = 9; stage9Inf[ 63 ] = 7; stage9Inf[ 64 ] = 0; stage9Inf[ 65 ] = 0;
        stage9Inf[ 66 ] = 10; stage9Inf[ 67 ] = 7; stage9Inf[ 68 ] = 1; stage9Inf[ 69 ] = 0; stage9Inf[ 70 ] = 10; stage9Inf[ 71 ] = 7;
        stage9Inf[ 72 ] = 3; stage9Inf[ 73 ] = 0; stage9Inf[ 74 ] = 10; stage9Inf[ 75 ] = 5; stage9Inf[ 76 ] = 0; stage9Inf[ 77 ] = 0;
        stage9Inf[ 78 ] = 10; stage9Inf[ 79 ] = 5; stage9Inf[ 80 ] = 2; stage9Inf[ 81 ] = 1; stage9Inf[ 82 ] = 9; stage9Inf[ 83 ] = 5;
        stage9Inf[ 84 ] = 1; stage9Inf[ 85 ] = 1; stage9Inf[ 86 ] = 9; stage9Inf[ 87 ] = 5; stage9Inf[ 88 ] = 2; stage9Inf[ 89 ] = 1;
        stage9Inf[ 90 ] = 9; stage9Inf[ 91 ] = 3; stage9Inf[ 92 ] = 3; stage9Inf[ 93 ] = 0; stage9Inf[ 94 ] = 9; stage9Inf[ 95 ] = 3;
        stage9Inf[ 96 ] = 0; stage9Inf[ 97 ] = 0; stage9Inf[ 98 ] = 9; stage9Inf[ 99 ] = 3;
        
        // Where RaceStage took the obstacles array, GhostStage takes the ghost entity cars[1],
        // together with the player and the scene.
        course = new GhostStage( stage9Path, stage9Inf, trackTex, cars[ 1 ], playerCar, scene );
        
        break;
        
      case 10:
        
        // Identical to stage4Placements.
        final int[] stage10Placements = {
          0xE000, 0, 0xA000,
          0xD800, 0, 0xA000,
          0xD258, 0, 0xA258,
          0xD000, 0, 0xA800,
          0xD000, 0, 0xB800,
          0xD258, 0, 0xBDA8,
          0xD800, 0, 0xC000,
          0xDDA8, 0, 0xC258,
          0xE000, 0, 0xC800,
          0xE000, 0, 0xE000,
          0xD800, 0, 0xE000,
          0xC800, 0, 0xE000,
          0xB800, 0, 0xE000,
          0xA800, 0, 0xE000,
          0x9000, 0, 0xE000,
          0x9000, 0, 0xB000,
          0xA800, 0, 0xB000,
          0xADA8, 0, 0xADA8,
          0xB000, 0, 0xA800,
          0xB000, 0, 0x8800,
          0xADA8, 0, 0x8258,
          0xA800, 0, 0x8000,
          0xA258, 0, 0x7DA8,
          0xA000, 0, 0x7800,
          0xA000, 0, 0x5000,
          0xB000, 0, 0x5000
        };
        
        // The same sequence as stage 9: clear obstacles, set the route, attach the player, then
        // setup.
        obstacles = null;
        playerCar.setRoute( stage10Placements );
        playerCar.attach( scene );
        scene.setup();
        
        // The same start as stage 4.
        playerCar.setStart( 0xE000, 0x0032, 0xA000, 0x0C00 );
        
        // The first route row (0xE000, 0, 0xA000) and the last (0xB000, 0, 0x5000), each in full.
        int[] stage10Path = { 0xE000, 0, 0xA000, 0xB000, 0, 0x5000 };
        
        // Identical to stage4Inf.
        int[] stage10Inf = new int[ 32 ];
        stage10Inf[ 0 ]  = 0; stage10Inf[ 1 ]  = 1; stage10Inf[ 2 ]  = 14; stage10Inf[ 3 ]  = 14; stage10Inf[ 4 ]  = 2; stage10Inf[ 5 ]  = 1;
        stage10Inf[ 6 ]  = 9; stage10Inf[ 7 ]  = 14; stage10Inf[ 8 ]  = 3; stage10Inf[ 9 ]  = 1; stage10Inf[ 10 ] = 9; stage10Inf[ 11 ] = 11;
        stage10Inf[ 12 ] = 2; stage10Inf[ 13 ] = 1; stage10Inf[ 14 ] = 9; stage10Inf[ 15 ] = 11; stage10Inf[ 16 ] = 2; stage10Inf[ 17 ] = 1;
        stage10Inf[ 18 ] = 10; stage10Inf[ 19 ] = 7; stage10Inf[ 20 ] = 0; stage10Inf[ 21 ] = 0; stage10Inf[ 22 ] = 10; stage10Inf[ 23 ] = 7;
        stage10Inf[ 24 ] = 3; stage10Inf[ 25 ] = 1; stage10Inf[ 26 ] = 10; stage10Inf[ 27 ] = 5; stage10Inf[ 28 ] = 2; stage10Inf[ 29 ] = 1;
        stage10Inf[ 30 ] = 10; stage10Inf[ 31 ] = 5;
        
        course = new GhostStage( stage10Path, stage10Inf, trackTex, cars[ 1 ], playerCar, scene );
        
        break;
        
      case 11:
        
        // Identical to stage6Placements.
        final int[] stage11Placements = {
          0x8000, 0, 0x2000,
          0x7000, 0, 0x2000,
          0x7000, 0, 0x3000,
          0x5000, 0, 0x3000,
          0x5000, 0, 0x1000,
          0x1800, 0, 0x1000,
          0x1258, 0, 0x1258,
          0x1000, 0, 0x1800,
          0x1000, 0, 0x7000,
          0x5000, 0, 0x7000,
          0x5000, 0, 0xB000,
          0x9000, 0, 0xB000,
          0x9000, 0, 0x7000,
          0x7000, 0, 0x7000,
          0x7000, 0, 0x5000,
          0x9000, 0, 0x5000,
          0x9000, 0, 0x3000,
        };
        
        obstacles = null;
        playerCar.setRoute( stage11Placements );
        playerCar.attach( scene );
        scene.setup();
        
        // The same start as stage 6. Unlike stage 6, camera mode 3 here depends only on the check
        // above.
        playerCar.setStart( 0x8000, 0x0032, 0x2000, 0x0C00 );
        
        // The first route row (0x8000, 0, 0x2000) and the last (0x9000, 0, 0x3000).
        int[] stage11Path = { 0x8000, 0, 0x2000, 0x9000, 0, 0x3000 };
        
        // Identical to stage6Inf.
        int[] stage11Inf = new int[ 120 ];
        stage11Inf[ 0 ]   = 1; stage11Inf[ 1 ]   = 1; stage11Inf[ 2 ]   = 8; stage11Inf[ 3 ]   = 2; stage11Inf[ 4 ]   = 3; stage11Inf[ 5 ]   = 0;
        stage11Inf[ 6 ]   = 8; stage11Inf[ 7 ]   = 2; stage11Inf[ 8 ]   = 0; stage11Inf[ 9 ]   = 0; stage11Inf[ 10 ]  = 8; stage11Inf[ 11 ]  = 2;
        stage11Inf[ 12 ]  = 3; stage11Inf[ 13 ]  = 0; stage11Inf[ 14 ]  = 7; stage11Inf[ 15 ]  = 2; stage11Inf[ 16 ]  = 1; stage11Inf[ 17 ]  = 1;
        stage11Inf[ 18 ]  = 7; stage11Inf[ 19 ]  = 3; stage11Inf[ 20 ]  = 0; stage11Inf[ 21 ]  = 1; stage11Inf[ 22 ]  = 7; stage11Inf[ 23 ]  = 3;
        stage11Inf[ 24 ]  = 2; stage11Inf[ 25 ]  = 1; stage11Inf[ 26 ]  = 5; stage11Inf[ 27 ]  = 3; stage11Inf[ 28 ]  = 1; stage11Inf[ 29 ]  = 1;
        stage11Inf[ 30 ]  = 5; stage11Inf[ 31 ]  = 3; stage11Inf[ 32 ]  = 0; stage11Inf[ 33 ]  = 0; stage11Inf[ 34 ]  = 5; stage11Inf[ 35 ]  = 1;
        stage11Inf[ 36 ]  = 1; stage11Inf[ 37 ]  = 0; stage11Inf[ 38 ]  = 1; stage11Inf[ 39 ]  = 7; stage11Inf[ 40 ]  = 3; stage11Inf[ 41 ]  = 1;
        stage11Inf[ 42 ]  = 3; stage11Inf[ 43 ]  = 7; stage11Inf[ 44 ]  = 3; stage11Inf[ 45 ]  = 1; stage11Inf[ 46 ]  = 5; stage11Inf[ 47 ]  = 7;
        stage11Inf[ 48 ]  = 0; stage11Inf[ 49 ]  = 1; stage11Inf[ 50 ]  = 5; stage11Inf[ 51 ]  = 7; stage11Inf[ 52 ]  = 0; stage11Inf[ 53 ]  = 1;
        stage11Inf[ 54 ]  = 5; stage11Inf[ 55 ]  = 9; stage11Inf[ 56 ]  = 1; stage11Inf[ 57 ]  = 0; stage11Inf[ 58 ]  = 5; stage11Inf[ 59 ]  = 11;
        stage11Inf[ 60 ]  = 2; stage11Inf[ 61 ]  = 0; stage11Inf[ 62 ]  = 5; stage11Inf[ 63 ]  = 11; stage11Inf[ 64 ]  = 0; stage11Inf[ 65 ]  = 0;
        stage11Inf[ 66 ]  = 9; stage11Inf[ 67 ]  = 11; stage11Inf[ 68 ]  = 1; stage11Inf[ 69 ]  = 0; stage11Inf[ 70 ]  = 9; stage11Inf[ 71 ]  = 11;
        stage11Inf[ 72 ]  = 2; stage11Inf[ 73 ]  = 1; stage11Inf[ 74 ]  = 9; stage11Inf[ 75 ]  = 9; stage11Inf[ 76 ]  = 3; stage11Inf[ 77 ]  = 0;
        stage11Inf[ 78 ]  = 9; stage11Inf[ 79 ]  = 7; stage11Inf[ 80 ]  = 0; stage11Inf[ 81 ]  = 0; stage11Inf[ 82 ]  = 9; stage11Inf[ 83 ]  = 7;
        stage11Inf[ 84 ]  = 2; stage11Inf[ 85 ]  = 1; stage11Inf[ 86 ]  = 7; stage11Inf[ 87 ]  = 7; stage11Inf[ 88 ]  = 1; stage11Inf[ 89 ]  = 1;
        stage11Inf[ 90 ]  = 7; stage11Inf[ 91 ]  = 7; stage11Inf[ 92 ]  = 3; stage11Inf[ 93 ]  = 1; stage11Inf[ 94 ]  = 7; stage11Inf[ 95 ]  = 5;
        stage11Inf[ 96 ]  = 2; stage11Inf[ 97 ]  = 1; stage11Inf[ 98 ]  = 7; stage11Inf[ 99 ]  = 5; stage11Inf[ 100 ] = 0; stage11Inf[ 101 ] = 0;
        stage11Inf[ 102 ] = 9; stage11Inf[ 103 ] = 5; stage11Inf[ 104 ] = 1; stage11Inf[ 105 ] = 0; stage11Inf[ 106 ] = 9; stage11Inf[ 107 ] = 5;
        stage11Inf[ 108 ] = 3; stage11Inf[ 109 ] = 1; stage11Inf[ 110 ] = 9; stage11Inf[ 111 ] = 3; stage11Inf[ 112 ] = 2; stage11Inf[ 113 ] = 1;
        stage11Inf[ 114 ] = 9; stage11Inf[ 115 ] = 3; stage11Inf[ 116 ] = 0; stage11Inf[ 117 ] = 0; stage11Inf[ 118 ] = 9; stage11Inf[ 119 ] = 3;
        
        course = new GhostStage( stage11Path, stage11Inf, trackTex, cars[ 1 ], playerCar, scene );
        
        break;
        
      case 12:
        
        // Identical to stage8Placements, including the two rows with −721 in the middle.
        final int[] stage12Placements = {
          0x3000, 0, 0x6000,
          0x3000, 0, 0x4800,
          0x3258, 0, 0x4258,
          0x3800, 0, 0x4000,
          0x3DA8, 0, 0x3DA8,
          0x4000, 0, 0x3800,
          0x4258, 0, 0x3258,
          0x4800, 0, 0x3000,
          0x5000, 0, 0x3000,
          0x5000, 0, 0x1000,
          0x9000, 0, 0x1000,
          0x9000, 0, 0x2000,
          0x7000, 0, 0x2000,
          0x7000, 0, 0x3000,
          0x9000, 0, 0x3000,
          0x9000, 0, 0x5000,
          0x7000, 0, 0x5000,
          0x7000, 0, 0x7000,
          0x9000, 0, 0x7000,
          0x9000, 0, 0xB000,
          0xA800, 0, 0xB000,
          0xADA8, 0, 0xADA8,
          0xB000, 0, 0xA800,
          0xB000, 0, 0x8800,
          0xADA8, 0, 0x8258,
          0xA800, 0, 0x8000,
          0xA258, 0, 0x7DA8,
          0xA000, 0, 0x7800,
          0xA000, 0, 0x7000,
          0xA800, 0, 0x7000,
          0xB800, -721, 0x7000,
          0xC800, -721, 0x7000,
          0xD800, 0, 0x7000,
          0xF000, 0, 0x7000,
          0xF000, 0, 0xD800,
          0xEDA8, 0, 0xDDA8,
          0xE800, 0, 0xE000,
          0xE000, 0, 0xE000,
          0xE000, 0, 0xC800,
          0xDDA8, 0, 0xC258,
          0xD800, 0, 0xC000,
          0xD258, 0, 0xBDA8,
          0xD000, 0, 0xB800,
          0xD000, 0, 0xA800,
          0xD258, 0, 0xA258,
          0xD800, 0, 0xA000,
          0xE000, 0, 0xA000,
        };
        
        obstacles = null;
        playerCar.setRoute( stage12Placements );
        playerCar.attach( scene );
        scene.setup();
        
        // 0x0800 as the fourth value, as in stage 8.
        playerCar.setStart( 0x3000, 0x0032, 0x6000, 0x0800 );
        
        // The first route row (0x3000, 0, 0x6000) and the last (0xE000, 0, 0xA000).
        int[] stage12Path = { 0x3000, 0, 0x6000, 0xE000, 0, 0xA000 };
        
        // Identical to stage8Inf.
        int[] stage12Inf = new int[ 116 ];
        stage12Inf[ 0 ]  = 2; stage12Inf[ 1 ]  = 1; stage12Inf[ 2 ]  = 3; stage12Inf[ 3 ]  = 6; stage12Inf[ 4 ]  = 0; stage12Inf[ 5 ]  = 0;
        stage12Inf[ 6 ]  = 3; stage12Inf[ 7 ]  = 6; stage12Inf[ 8 ]  = 1; stage12Inf[ 9 ]  = 0; stage12Inf[ 10 ] = 3; stage12Inf[ 11 ] = 6;
        stage12Inf[ 12 ] = 0; stage12Inf[ 13 ] = 0; stage12Inf[ 14 ] = 5; stage12Inf[ 15 ] = 3; stage12Inf[ 16 ] = 1; stage12Inf[ 17 ] = 0;
        stage12Inf[ 18 ] = 5; stage12Inf[ 19 ] = 3; stage12Inf[ 20 ] = 2; stage12Inf[ 21 ] = 1; stage12Inf[ 22 ] = 5; stage12Inf[ 23 ] = 1;
        stage12Inf[ 24 ] = 1; stage12Inf[ 25 ] = 0; stage12Inf[ 26 ] = 7; stage12Inf[ 27 ] = 1; stage12Inf[ 28 ] = 0; stage12Inf[ 29 ] = 1;
        stage12Inf[ 30 ] = 9; stage12Inf[ 31 ] = 1; stage12Inf[ 32 ] = 1; stage12Inf[ 33 ] = 1; stage12Inf[ 34 ] = 9; stage12Inf[ 35 ] = 2;
        stage12Inf[ 36 ] = 3; stage12Inf[ 37 ] = 0; stage12Inf[ 38 ] = 7; stage12Inf[ 39 ] = 2; stage12Inf[ 40 ] = 1; stage12Inf[ 41 ] = 0;
        stage12Inf[ 42 ] = 7; stage12Inf[ 43 ] = 3; stage12Inf[ 44 ] = 2; stage12Inf[ 45 ] = 0; stage12Inf[ 46 ] = 7; stage12Inf[ 47 ] = 3;
        stage12Inf[ 48 ] = 3; stage12Inf[ 49 ] = 1; stage12Inf[ 50 ] = 9; stage12Inf[ 51 ] = 3; stage12Inf[ 52 ] = 0; stage12Inf[ 53 ] = 1;
        stage12Inf[ 54 ] = 9; stage12Inf[ 55 ] = 3; stage12Inf[ 56 ] = 1; stage12Inf[ 57 ] = 1; stage12Inf[ 58 ] = 9; stage12Inf[ 59 ] = 5;
        stage12Inf[ 60 ] = 0; stage12Inf[ 61 ] = 1; stage12Inf[ 62 ] = 9; stage12Inf[ 63 ] = 5; stage12Inf[ 64 ] = 3; stage12Inf[ 65 ] = 0;
        stage12Inf[ 66 ] = 7; stage12Inf[ 67 ] = 5; stage12Inf[ 68 ] = 2; stage12Inf[ 69 ] = 0; stage12Inf[ 70 ] = 7; stage12Inf[ 71 ] = 5;
        stage12Inf[ 72 ] = 1; stage12Inf[ 73 ] = 0; stage12Inf[ 74 ] = 7; stage12Inf[ 75 ] = 7; stage12Inf[ 76 ] = 2; stage12Inf[ 77 ] = 0;
        stage12Inf[ 78 ] = 7; stage12Inf[ 79 ] = 7; stage12Inf[ 80 ] = 3; stage12Inf[ 81 ] = 1; stage12Inf[ 82 ] = 9; stage12Inf[ 83 ] = 7;
        stage12Inf[ 84 ] = 0; stage12Inf[ 85 ] = 1; stage12Inf[ 86 ] = 9; stage12Inf[ 87 ] = 7; stage12Inf[ 88 ] = 2; stage12Inf[ 89 ] = 0;
        stage12Inf[ 90 ] = 9; stage12Inf[ 91 ] = 9; stage12Inf[ 92 ] = 1; stage12Inf[ 93 ] = 0; stage12Inf[ 94 ] = 9; stage12Inf[ 95 ] = 11;
        stage12Inf[ 96 ] = 2; stage12Inf[ 97 ] = 0; stage12Inf[ 98 ] = 9; stage12Inf[ 99 ] = 11; stage12Inf[ 100 ] = 3; stage12Inf[ 101 ] = 1;
        stage12Inf[ 102 ] = 10; stage12Inf[ 103 ] = 7; stage12Inf[ 104 ] = 2; stage12Inf[ 105 ] = 1; stage12Inf[ 106 ] = 10; stage12Inf[ 107 ] = 7;
        stage12Inf[ 108 ] = 3; stage12Inf[ 109 ] = 1; stage12Inf[ 110 ] = 15; stage12Inf[ 111 ] = 7; stage12Inf[ 112 ] = 2; stage12Inf[ 113 ] = 1;
        stage12Inf[ 114 ] = 14; stage12Inf[ 115 ] = 14;
        
        // Built the same way as the other ghost courses.
        course = new GhostStage( stage12Path, stage12Inf, trackTex, cars[ 1 ], playerCar, scene );
        
        break;
        
      }
      
      break;
      
    }
    
    // Runs after every branch, the default included, once the temporary tables built in that
    // branch are no longer referenced.
    System.gc();
  }

  /**
   * Drops every stage reference and disposes what this class loaded. A second call finds models
   * and both texture arrays null and disposes nothing. The flame model is disposed too, and the next
   * loadStage sets or clears both flame fields.
   */
  public static void releaseStage() {
    course = null;

    // combined and cars are only dropped here; the figures behind them are disposed through models
    // below.
    combined = null;
    cars = null;
    
    scene = null;
    playerCar = null;
    trafficCars = null;
    obstacles = null;
    
    // The mode goes back to the value the start stage uses.
    mode = MODE_START;
    
    // The figures are disposed one by one, and each slot is cleared before the array itself is
    // dropped.
    if( models != null ) {
      for( int i = 0; i < models.length; i++ ){
        models[ i ].dispose();
        models[ i ] = null;
      }
    }
    models = null;
    
    // Only slot 1 is disposed. Slot 0 is the caller's terrainTex[0], which this class never
    // disposes.
    if( playerTextures != null ) {
      playerTextures[ 1 ].dispose();
    }
    playerTextures = null;
    // The converted ghost texture in slot 1 was created inside loadStage, so it is disposed here
    // too.
    if( ghostTextures != null ) {
      ghostTextures[ 1 ].dispose();
    }
    ghostTextures = null;
    // The flame figure exists only after a load with stageNumber above 5, hence the null check.
    if( flameModel != null ) {
      flameModel.dispose();
    }
    flameModel = null;
    // The sprite is only dropped; its figure has just been disposed through flameModel.
    flameSprite = null;
    
    // Asks for a collection once every reference this class held has been cleared.
    System.gc();
  }
  
}
