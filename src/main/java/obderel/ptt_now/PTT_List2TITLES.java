package obderel.ptt_now;

public class PTT_List2TITLES extends PTT_ACT{
	
	int glb_mail_min_nos=-1;
	int glb_save_list_position=0;
	String boardName="";

	void init2list(){}

	void relink_act2titles(){
		// Without a relink, the open session is kept and only the current command and state are
		// cleared. Otherwise the connection is dropped and rebuilt. Both paths reset
		// glb_mail_min_nos.
		if (!need2relink()){
			//this way not need to relink again, 
			//just exit any menu or section.. 
			//try stop or exit before add a new cmd2ini
			PTT_LIB.CMD2END();
			glb_mail_min_nos=-1;
			PTT_LIB.PTT_CLEAR();
			PTT_LIB.glb_PTT_STATE=2;
		}
		else{
			glb_mail_min_nos=-1;
			PTT_LIB.DISCONNET_PTT();
			PTT_LIB.PTT_INITAIL();
			kill_service2PTT_LIB();
		}
		
		init2list();
		act2mail();
	}
	
	//link with boardName
	void act2mail(){
		// Opens boardName through the shared link routine.
		LINK2PTT_AUTO("", boardName, "", "",8);
	}
	
}
