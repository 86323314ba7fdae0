/**
 * Holds the game's fixed on-screen text as constant tables, nearly all of them byte arrays built
 * once with String.getBytes(), which uses the platform default charset. No entry has a key, so
 * only its position identifies it, and the order of rows and entries is what matters. One table is
 * kept as Strings and packs several values into delimited strings. As interface fields they are
 * implicitly public, static and final, but only the references are final; the array contents can
 * still be written.
 */
interface Texts {

	/**
	 * Inserting or reordering an entry here, or in any table below, shifts the index of every
	 * later entry.
	 */
	static final byte[][] shortLabels = {"OK".getBytes(), "BACK".getBytes(), "PAUSE".getBytes()};
	/**
	 * EXIT and MENU also appear in other tables, each as a separate array from its own getBytes()
	 * call, so editing one copy leaves the others unchanged.
	 */
	static final byte[][] statusLabels = {"BLOCKED".getBytes(), "PRESS ACTION".getBytes(),
			"LOADING".getBytes(), "SAVING".getBytes(), "EXIT".getBytes(), "MENU".getBytes(), "MINUTE".getBytes()};
	/**
	 * All text here is plain ASCII, so under an ASCII-compatible default charset each array's
	 * length equals its character count. For example, GOAL!!! gives 7 bytes.
	 */
	static final byte[][] messageTexts = {"GAME START".getBytes(), "THROW IN".getBytes(), "CORNER KICK".getBytes(), "GOAL KICK".getBytes(),
			"FOUL".getBytes(), "PENALTY".getBytes(), "HALF TIME".getBytes(), "END".getBytes(), "GOAL!!!".getBytes(), "FAILURE!!!".getBytes(),
			"VICTORY".getBytes(), "LOSER".getBytes(), "VS".getBytes(), "DRAW".getBytes(), "ROUND OF 16".getBytes(), "QUARTER FINALS".getBytes(),
			"SEMI FINALS".getBytes(), "FINAL".getBytes(), "CHAMPION".getBytes()};
	/**
	 * This EXIT is a distinct array from the one in statusLabels, so comparing the two with == is
	 * false even though their bytes are equal.
	 */
	static final byte[][] menuLabels = {"CONTINUE".getBytes(), "OPTIONS".getBytes(), "HELP".getBytes(), "GO MENU".getBytes(), "EXIT".getBytes()};
	/**
	 * Seven rows of differing lengths, from 4 entries (TIME, WEATHER) to 12 (CLASSIFICATION), so
	 * an index into a row must stay below that row's own length. The last row holds eight names
	 * and no heading. SNOW keeps a trailing space, which counts in its byte length.
	 */
	static final byte[][][] infoTable = {{  "TEAM".getBytes(),  "RIVAL".getBytes(),  "SPEED".getBytes(),  "HABILITY".getBytes(),  "QUALITY".getBytes()},
			{  "STRATEGY".getBytes(),  "ALINEATION".getBytes(),  "4-3-3".getBytes(), "3-4-3".getBytes(), "3-3-4".getBytes(),  "2-4-4".getBytes(),  "4-4-2".getBytes()},
			{  "TIME".getBytes(), "4 MIN".getBytes(), "6 MIN".getBytes(), "8 MIN".getBytes()  },
			{  "CONTROL".getBytes(), "ARCADE".getBytes(), "CLASSICAL".getBytes(), "ARCADE CONTROL: WHEN YOU HAVE THE BALL USE THE BUTTONS TO SHOOT OR PASS. IF YOU DO NOT HAVE THE BALL YOU WILL MAKE ENTRIES".getBytes(),
					"CLASSICAL CONTROL: USE BUTTONS 1,2,3,4,6,7,8,9 TO MOVE AND BUTTON 5 TO SHOOT THE BALL OR PASS".getBytes() },
			{ "CLASSIFICATION".getBytes(), "GROUP".getBytes(), "PJ".getBytes(), "G".getBytes(), "E".getBytes(), "P".getBytes(), "GF".getBytes(), "GC".getBytes(), "PT".getBytes(), "CONGRATULATIONS".getBytes(), "SORRY".getBytes(), "CLASSIFICATED".getBytes() },
			{ "WEATHER".getBytes(), "SUN".getBytes(), "RAIN".getBytes(), "SNOW ".getBytes(),},
			{  "JERNS CHAPEL".getBytes(), "BAL SIGERIM".getBytes(), "SIVOLI BEU".getBytes(), "BORTHRESEE".getBytes(), "BANKSORF".getBytes(), "SETCINGROUND".getBytes(), "PACKOB JARK".getBytes(),
					"JINNEVRA".getBytes() } };
	/**
	 * Four labels are followed by eight pairs, each a four-digit and a five-digit string, for 20
	 * entries in all. Pair k starts at index 4 + 2k, so k = 2 gives index 8, the string 2006.
	 * CAPACITY keeps a trailing space. The explicit public modifier changes nothing inside an
	 * interface.
	 */
	public static final byte[][] numericTexts = { "STADIUM".getBytes(),  "CITY".getBytes(),  "INAUGURATION".getBytes(), "CAPACITY ".getBytes(),               "2005".getBytes(),             "50000".getBytes(), "2003".getBytes(),            "35000".getBytes(), "2006".getBytes(),             "32500".getBytes(), "2007".getBytes(),             "30000".getBytes(),              "2005".getBytes(),             "32500".getBytes(), "2007".getBytes(),             "30000".getBytes(),
			"2001".getBytes(),            "45000".getBytes(),                 "2003".getBytes(),            "30000".getBytes()  };
	/**
	 * Twelve rows, where rows 4, 7 and 8 are empty so the rest keep their indices; deleting an
	 * empty row would shift every later row. Each non-empty row starts with a heading, followed by
	 * its items. The help text ends with three tab characters that are part of its bytes. One
	 * credits entry is written as a literal byte array, which fits the byte[] element type
	 * directly.
	 */
	static final byte[][][] detailTable = { {   "ACTIVE SOUND?".getBytes(), "YES".getBytes(), "NO".getBytes()},
			{	"MENU".getBytes(), "PLAY".getBytes(), "OPTIONS".getBytes(), "HELP".getBytes(), "CREDITS".getBytes(), "EXIT".getBytes(), "MORE GAMES".getBytes()  },
			{ "PLAY".getBytes(), "TOURNAMENT".getBytes(), "FRIENDLY".getBytes(), "PENALTIES".getBytes() },
			{ "TOURNAMENT".getBytes(), "NEW".getBytes(), "CONTINUE".getBytes()},
			{ },
			{  "HELP".getBytes(), "ENJOY THE EUROPEAN CHAMPIONS 2008".getBytes(),
				"THERE ARE TWO CONTROL SYSTEM, CLASSICAL CONTROL AND ARCADE CONTROL".getBytes(), "CLASSICAL CONTROL: USE BUTTONS 1, 2, 3, 4, 6, 7, 8, 9 TO MOVE AND BUTTON 5 TO SHOOT THE BALL OR PASS".getBytes(),
				"ARCADE CONTROL: WHEN YOU HAVE THE BALL USE THE BUTTONS TO SHOOT OR PASS, IF YOU DO NOT HAVE THE BALL YOU WILL MAKE ENTRIES\t\t\t".getBytes() },
			{ "OPTIONS".getBytes(), "ON".getBytes(), "OFF".getBytes(), "SOUND".getBytes(), "SET UP KEYS".getBytes(),"CONTROL".getBytes(), "EXIT".getBytes(), "MORE GAMES".getBytes() },
			{ }, {  },
			{ "CREDITS".getBytes(), "JOHN DOE AS PRODUCER.".getBytes(), "ALEX SMITH AS PROGRAMMER.".getBytes(),
				"SAM TAYLOR AND CHRIS BROWN AS DESIGNERS.".getBytes(), "ROBIN GRAY AND DANA WHITE AS ARTIST.".getBytes(),
				"PAT GREEN IN QUALITY CONTROL.".getBytes(), "PRODUCTIONS ACME.".getBytes(), "AND THANKS TO YOU.".getBytes(),
				// copyright line, the sign stored as UTF-8 bytes
				{67, 111, 112, 121, 114, 105, 103, 104, 116, 32, 65, 99, 109, 101, -62, -87, 32, 50, 48, 48, 56},
				"Example Media Ltd.".getBytes(), "All rights reserved".getBytes()  },
			 { "EXIT THE GAME?".getBytes(), "YES".getBytes(), "NO".getBytes() },
			 { "MORE GAMES".getBytes(),
				"WAIT, WE ARE ACCESSING TO THE WEBSITE TO SEE MORE GAMES".getBytes(),
				"MORE GAMES IN".getBytes(), "http://".getBytes(), "wap.acme.example/".getBytes(), "URL".getBytes()  } };
	/**
	 * Sixteen names, the same count as the rows of teamTable.
	 */
	static final byte[][] regionNames = {"PORTUGAL".getBytes(), "SWITZERLAND".getBytes(), "TURKEY".getBytes(), "CZECH REP".getBytes(), "AUSTRIA".getBytes(),
		"GERMANY".getBytes(), "POLAND".getBytes(), "CROATIA".getBytes(), "FRANCE".getBytes(), "ITALY".getBytes(), "NETHERLANDS".getBytes(),
		"ROMANIA".getBytes(), "GREECE".getBytes(), "SPAIN".getBytes(), "SWEDEN".getBytes(), "RUSSIA".getBytes()};


	/**
	 * Sixteen rows of seven strings. The first five are digit strings, the first of one or two
	 * digits and the rest single digits. The sixth is a list of NAME;number entries separated by
	 * %, and the seventh is a single NAME;number entry. Names can contain spaces, as in MUNO
	 * JONEZ, so only % and ; act as separators. Each list ends with %, so String.split("%") drops
	 * the trailing empty piece, while a manual scan must skip it. The number after ; has one
	 * decimal digit, for example 2.2.
	 */
	static final String[][] teamTable = {
		{ "0", "5", "4", "4", "6", "MACRUKALU;2.2%RENALDO;2.9%MUNO JONEZ;2.5%DEDIT;2.3%TRECO;2.8%NATICHE;2.3%DALDES;2.6%REIREA;2.3%RIBAIREO;2.3%CABASLLO;2.5%", "PICARO;2.5" },
		{ "1", "3", "3", "3", "8", "VERDIDOK;2.0%NELSON MENDARNEZ;2.1%BONLANSEN;1.5%VARDETTA;1.6%SELLESMINI;2.2%FEGEN;2.1%TESARMI;2.1%SEKIMAN;2.3%SLEITNER;2.3%SPISCHERS;2.3%", "CLENAGLIO;2.2" },
		{ "1", "4", "5", "4", "8", "METINTROP;2.2%MEUNAL;2.4%DANKIN;2.5%SURAN;2.5%MEDELIO;2.3%SENTIM;2.1%MAZIC;2.4%SEVIL;2.1%SONUL;2.0%TOERAL;2.0%", "TENITREL;2.3" },
		{ "3", "3", "4", "3", "6", "CAROS;2.0%CENIEN;2.2%BICEK;1.9%BLASEK;2.3%NOLEKH;1.8%CAROLIM;1.9%MINGERA;2.0%NADLEC;1.9%SOPECH;2.2%SINUTEK;1.7%", "kEKX;2.7" },
		{ "4", "3", "3", "3", "5", "JARCNIC;2.4%QUIENAST;2.4%LINCS;2.4%AUFUSIRE;2.3%IVANCHITE;2.3%CABLAC;2.4%FUSS;2.3%GARICOS;2.0%POGATETIZ;2.2%ESTRANZOL;2.4%", "PJAIER;2.1" },
		{ "5", "4", "5", "5", "4", "KOMEC;2.5%CLOSED;2.9%DOPOLSKI;2.7%GILBIERT;2.5%BJALLAC;2.8%ITZPERGER;2.6%CASTROSO;2.3%FRIDERIX;2.6%JLAHMB;2.8%GUESTERNAM;2.6%", "LLEMMAN;2.7" },
		{ "6", "3", "3", "3", "8", "ZUTAUSKI;2.2%GUINIARREK;2.1%CAOHSKY;1.9%MUMKA;2.3%NURAUCSKI;1.8%MODOBCINSKI;2.4%BASILEBSKI;2.4%RUS;1.9%YOP;2.2%VAK;1.7%", "CORUB;2.1" },
		{ "7", "5", "4", "4", "5", "PEDRTRIK;2.2%KOLIC;2.1%DA SILVARS;2.6%DLEKO;2.3%COVAKC;2.8%SORNA;2.1%SIMIZK;2.2%NKOVAK;2.5%VIEJIC;2.2%CORLUKAH;2.2%", "PLETINOSKA;2.2" },
		{ "8", "5", "5", "5", "8", "ANELAK;2.9%JENRY;3.1%MALOUDA;2.7%SIARRA;2.7%NAKELELE;2.7%NASTRI;2.6%ALFINAL;2.9%MLERO;2.5%SCUIDE;2.5%TURBAN;2.5%", "COUPET;2.5" },
		{ "9", "5", "4", "4", "6", "CORRIENYO;2.4%DI ANTALES;2.5%SUCANONI;2.5%CAMEBRIOSINI;2.6%REPOSSI;3.0%SIRLO;2.8%VARCAJILI;2.5%MANNATARO;2.8%ROSSO;2.6%MANBRIOTA;2.8%", "LLAMELIA;2.7" },
		{ "10", "4", "5", "4", "8", "LABEL;2.8%VAN TRISTERLOY;3.1%HAN JUNTEELARE;2.1%AFFEYAIA;2.0%ESNEAIDAR;2.8%SILOORF;2.7%ZRUMAS;2.4%CHERL;2.4%JETINONGA;2.5%NELXIOT;2.5%", "BAN DEN CAR;2.6" },
		{ "11", "3", "4", "3", "6", "SOPIS;2.6%NUTIU;2.7%NARIKA;2.4%VADBOI;2.3%MODREA;2.1%SETRE;2.1%TONTRA;2.0%MANNAS;1.9%JOYAN;2.2%XIWU;2.7%", "MONBONT;2.5" },
		{ "12", "5", "3", "4", "4", "MASARAS;2.7%JEMAIS;2.5%LASPINGISIS;2.1%MATSURNARNIS;2.3%VESINNAS;2.3%JANCOPOLOUS;2.3%BFINTRA;2.6%DEMMAS;2.6%ESPIROPUOLOS;2.5%KAPSIS;2.6%", "CALACKIAS;2.5" },
		{ "13", "5", "5", "4", "8", "LUIS MARCIA;2.7%MORDIENTES;2.7%MILLA;2.9%ALSELDAS;2.6%DAVID ALFONSO;3.0%FABREGAT;3.0%CALBIOL;2.7%SERNIAS;2.6%TULLOL;2.9%JAVI SIMARRO;2.8%", "MASILLAS;2.7" },
		{ "14", "4", "3", "5", "5", "TERG;2.4%SORENBERGER;2.5%KELEMANDER;2.2%YUDRIC;2.5%JOLMAN;2.3%LINDAREN;2.4%JANSON;2.4%MESIAS BONCHA;2.3%MIKEL MIKSON;2.2%KAJARI;2.2%", "SISACCON;2.5" },
		{ "15", "3", "4", "3", "6", "ERSHEVAIN;2.6%QUERZAICOB;2.7%CITXOV;2.4%ELMONIN;2.3%MIZMAILOB;2.2%CRASIMOB;2.2%VEREDTUSKY;2.0%ISNASGEBIX;1.9%ANGUCOB;2.2%COLOSIN;2.2%", "BAKINFEV;2.5" } };

}
