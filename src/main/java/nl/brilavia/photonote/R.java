package nl.brilavia.photonote;

public final class R {
    public static final class array {
        public static final int list = 2131099648;
        public static final int lvalues = 2131099649;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 2131034112;
        public static final int ga_reportUncaughtExceptions = 2131034113;
    }
    public static final class color {
        public static final int black = 2131230720;
        public static final int blue = 2131230723;
        public static final int darkgray = 2131230722;
        public static final int white = 2131230721;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }
    public static final class drawable {
        public static final int backbutton = 2130837504;
        public static final int background = 2130837505;
        public static final int camera = 2130837506;
        public static final int camerawhite = 2130837507;
        public static final int deletebutton = 2130837508;
        public static final int ic_launcher = 2130837509;
        public static final int inputfields = 2130837510;
        public static final int inputfieldserror = 2130837511;
        public static final int loginbutton = 2130837512;
        public static final int nophoto = 2130837513;
        public static final int onlinebutton = 2130837514;
        public static final int plus = 2130837515;
        public static final int redbutton = 2130837516;
        public static final int refreshbutton = 2130837517;
        public static final int savebutton = 2130837518;
        public static final int sharebutton = 2130837519;
        public static final int topbar = 2130837520;
    }
    public static final class id {
        public static final int ad = 2131361798;
        public static final int bAddNote = 2131361794;
        public static final int bDeleteButton = 2131361800;
        public static final int bOnline = 2131361795;
        public static final int bRefresh = 2131361835;
        public static final int bReset = 2131361820;
        public static final int bSaveButton = 2131361799;
        public static final int bSharebutton = 2131361801;
        public static final int bSignIn = 2131361823;
        public static final int bSignUp = 2131361839;
        public static final int etEmail = 2131361819;
        public static final int etGroupMember = 2131361833;
        public static final int etGroupName = 2131361830;
        public static final int etNote = 2131361809;
        public static final int etNoteTitle = 2131361806;
        public static final int etPassword = 2131361822;
        public static final int etUserName = 2131361821;
        public static final int etVerifyPassword = 2131361838;
        public static final int fMainFragment = 2131361836;
        public static final int fragmentlayout = 2131361812;
        public static final int groupmemberflipper = 2131361832;
        public static final int groupnameflipper = 2131361829;
        public static final int ivTakenPicture = 2131361804;
        public static final int ivTakenPictureLayout = 2131361811;
        public static final int linearLayout1 = 2131361818;
        public static final int menu_about = 2131361826;
        public static final int menu_contact = 2131361827;
        public static final int menu_logout = 2131361828;
        public static final int rlLogin = 2131361817;
        public static final int rlMain = 2131361792;
        public static final int rlNoteContent = 2131361803;
        public static final int rlNotes = 2131361797;
        public static final int scrollView1 = 2131361796;
        public static final int svLogin = 2131361816;
        public static final int svNotes = 2131361802;
        public static final int tOnline = 2131361815;
        public static final int tPhotoNote = 2131361814;
        public static final int titleLayout = 2131361813;
        public static final int topbar = 2131361793;
        public static final int tvForgotPassword = 2131361825;
        public static final int tvGroupMember = 2131361834;
        public static final int tvGroupName = 2131361831;
        public static final int tvNote = 2131361810;
        public static final int tvNoteTitle = 2131361807;
        public static final int tvSignUp = 2131361824;
        public static final int tvTitle = 2131361837;
        public static final int viewflipdescription = 2131361808;
        public static final int viewfliptitle = 2131361805;
    }
    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int activity_newnote = 2130903041;
        public static final int buttonfragment = 2130903042;
        public static final int forgot_password = 2130903043;
        public static final int fragmentphotonote = 2130903044;
        public static final int login = 2130903045;
        public static final int mainmenu = 2130903046;
        public static final int menu = 2130903047;
        public static final int newgroup = 2130903048;
        public static final int online_main = 2130903049;
        public static final int online_note_main = 2130903050;
        public static final int signup = 2130903051;
    }
    public static final class string {
        public static final int aboutmessage = 2130968645;
        public static final int accountCreated = 2130968631;
        public static final int action_settings = 2130968605;
        public static final int app_name = 2130968577;
        public static final int camera = 2130968625;
        public static final int checklocal = 2130968600;
        public static final int create = 2130968585;
        public static final int deletegroup = 2130968593;
        public static final int deletegrouptext = 2130968594;
        public static final int deletenote = 2130968620;
        public static final int deletenotequestion = 2130968621;
        public static final int deleting = 2130968589;
        public static final int details = 2130968596;
        public static final int donthaveaccount = 2130968602;
        public static final int downloadingnewdata = 2130968599;
        public static final int edit = 2130968597;
        public static final int email = 2130968587;
        public static final int emailAlreadyExists = 2130968630;
        public static final int emailDoesNotExist = 2130968636;
        public static final int emailNotFilledIn = 2130968635;
        public static final int emailVerificationError = 2130968634;
        public static final int error = 2130968619;
        public static final int forgotpassword = 2130968601;
        public static final int ga_trackingId = 2130968576;
        public static final int gallery = 2130968624;
        public static final int gallerycamera = 2130968626;
        public static final int group = 2130968586;
        public static final int groupemail = 2130968584;
        public static final int groupname = 2130968583;
        public static final int hello = 2130968642;
        public static final int image = 2130968607;
        public static final int leavegroup = 2130968591;
        public static final int leavegrouptext = 2130968592;
        public static final int leaving = 2130968590;
        public static final int loading = 2130968629;
        public static final int loadinggroup = 2130968603;
        public static final int loadingnote = 2130968604;
        public static final int nameyourgroup = 2130968616;
        public static final int nameyournote = 2130968615;
        public static final int newnote = 2130968608;
        public static final int newnotetitle = 2130968613;
        public static final int no = 2130968618;
        public static final int nointernetconnection = 2130968606;
        public static final int notecontent = 2130968614;
        public static final int notetitle = 2130968611;
        public static final int ok = 2130968623;
        public static final int online = 2130968578;
        public static final int password = 2130968580;
        public static final int passwordNotFilledIn = 2130968639;
        public static final int passwordVerificationError = 2130968640;
        public static final int refresh = 2130968609;
        public static final int refreshing = 2130968610;
        public static final int resetEmail = 2130968632;
        public static final int resetSend = 2130968637;
        public static final int save = 2130968612;
        public static final int savenotequestion = 2130968622;
        public static final int selectIntent = 2130968627;
        public static final int signin = 2130968588;
        public static final int signup = 2130968595;
        public static final int succes = 2130968633;
        public static final int update = 2130968646;
        public static final int updatemessage = 2130968647;
        public static final int uploading = 2130968598;
        public static final int username = 2130968579;
        public static final int usernameAlreadyExists = 2130968641;
        public static final int usernameNotFilledIn = 2130968638;
        public static final int usernameOrPasswordIncorrect = 2130968644;
        public static final int verifypassword = 2130968582;
        public static final int verifyyouremail = 2130968581;
        public static final int viewCurrentImage = 2130968628;
        public static final int wrongIntentGallery = 2130968643;
        public static final int yes = 2130968617;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
