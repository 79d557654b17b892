package print.zhishizhishi;

public final class R {
  private R() {}

  public static final class array {
    public static int batch_align_keys=0x7f030000;

    public static int batch_align_labels=0x7f030001;

    public static int batch_templates=0x7f030002;

    public static int density_labels=0x7f030003;

    public static int density_values=0x7f030004;

    public static int feed_after_labels=0x7f030005;

    public static int feed_after_values=0x7f030006;

    public static int image_cmd_labels=0x7f030007;

    public static int image_cmd_values=0x7f030008;

    public static int label_size_labels=0x7f030009;

    public static int label_size_values=0x7f03000a;

    public static int max_width_labels=0x7f03000b;

    public static int max_width_values=0x7f03000c;

    public static int offset_direction_labels=0x7f03000d;

    public static int offset_direction_values=0x7f03000e;

    public static int offset_y_direction_labels=0x7f03000f;

    public static int offset_y_direction_values=0x7f030010;

    public static int rotation_angles=0x7f030011;

    public static int template_keys=0x7f030012;

    public static int template_names=0x7f030013;

    private array() {}
  }

  public static final class color {
    public static int accent=0x7f060019;

    public static int background=0x7f06001e;

    public static int danger=0x7f060031;

    public static int log_background=0x7f060062;

    public static int log_err=0x7f060063;

    public static int log_info=0x7f060064;

    public static int log_ok=0x7f060065;

    public static int log_text=0x7f060066;

    public static int log_time=0x7f060067;

    public static int log_warn=0x7f060068;

    public static int nav_item_color=0x7f0602f4;

    public static int primary=0x7f0602f7;

    public static int primary_dark=0x7f0602f8;

    public static int rule=0x7f060303;

    public static int selection=0x7f060308;

    public static int success=0x7f060309;

    public static int surface=0x7f06030a;

    public static int text_primary=0x7f060311;

    public static int text_secondary=0x7f060312;

    public static int warning=0x7f060315;

    private color() {}
  }

  public static final class drawable {
    public static int card_bg=0x7f080081;

    public static int ic_home=0x7f080090;

    public static int ic_launcher=0x7f080092;

    public static int ic_more=0x7f080096;

    public static int ic_print=0x7f08009b;

    public static int ic_settings=0x7f08009d;

    public static int more_item_bg=0x7f0800b3;

    public static int pill_connected=0x7f0800e7;

    public static int pill_disconnected=0x7f0800e8;

    public static int progress_mango=0x7f0800e9;

    public static int thumb_rounded_bg=0x7f0800eb;

    private drawable() {}
  }

  public static final class id {
    public static int batchProgressBar=0x7f090059;

    public static int bottom_navigation=0x7f09005f;

    public static int btnApplyCustomMaxWidth=0x7f090064;

    public static int btnApplyCustomSize=0x7f090065;

    public static int btnBatchBack=0x7f090066;

    public static int btnBatchPreview=0x7f090067;

    public static int btnBatchPrint=0x7f090068;

    public static int btnBatchSelectFile=0x7f090069;

    public static int btnChannelTest=0x7f09006a;

    public static int btnClearHistory=0x7f09006b;

    public static int btnConnectPrinter=0x7f09006c;

    public static int btnDeleteHistory=0x7f09006d;

    public static int btnDeviceDisconnect=0x7f09006e;

    public static int btnDeviceScan=0x7f09006f;

    public static int btnDisconnect=0x7f090070;

    public static int btnEditorPrint=0x7f090071;

    public static int btnEditorSave=0x7f090072;

    public static int btnHistoryBack=0x7f090073;

    public static int btnHomeClearLog=0x7f090074;

    public static int btnHomeDebug=0x7f090075;

    public static int btnHomeGoPrint=0x7f090076;

    public static int btnHomeSelectImage=0x7f090077;

    public static int btnPrint=0x7f090078;

    public static int btnPrintBatch=0x7f090079;

    public static int btnPrintExpress=0x7f09007a;

    public static int btnPrintHold=0x7f09007b;

    public static int btnPrintOnce=0x7f09007c;

    public static int btnSaveExpressToPrint=0x7f09007d;

    public static int btnSaveSettings=0x7f09007e;

    public static int btnScan=0x7f09007f;

    public static int btnSelectImage=0x7f090080;

    public static int btnTemplateBack=0x7f090081;

    public static int cbBatchFlatten=0x7f090087;

    public static int cbBatchSkipHeader=0x7f090088;

    public static int customMaxWidthBox=0x7f0900a9;

    public static int customSizeBox=0x7f0900ab;

    public static int etBatchFontScale=0x7f0900d7;

    public static int etBatchItemsPerLabel=0x7f0900d8;

    public static int etBatchPaddingScale=0x7f0900d9;

    public static int etBatchRatio=0x7f0900da;

    public static int etCustomHeight=0x7f0900db;

    public static int etCustomMaxWidth=0x7f0900dc;

    public static int etCustomWidth=0x7f0900dd;

    public static int etPrintCopies=0x7f0900de;

    public static int etPrintInterval=0x7f0900df;

    public static int fragment_container=0x7f0900f1;

    public static int homePreview=0x7f090102;

    public static int homeProgressBar=0x7f090103;

    public static int imagePreview=0x7f09010c;

    public static int itemBatchPrint=0x7f090115;

    public static int itemEditor=0x7f090116;

    public static int itemExpress=0x7f090117;

    public static int itemPrintHistory=0x7f090118;

    public static int itemTemplate=0x7f090119;

    public static int ivBatchPreview=0x7f09011b;

    public static int ivHistoryThumb=0x7f09011c;

    public static int llRecentDevices=0x7f090129;

    public static int lvDevices=0x7f09012a;

    public static int nav_home=0x7f090167;

    public static int nav_more=0x7f090168;

    public static int nav_print=0x7f090169;

    public static int nav_settings=0x7f09016a;

    public static int printPreview=0x7f0901a1;

    public static int printProgressBar=0x7f0901a2;

    public static int progressBar=0x7f0901a3;

    public static int rvPrintHistory=0x7f0901b1;

    public static int seekInkDensity=0x7f0901c6;

    public static int seekOffsetX=0x7f0901c7;

    public static int seekOffsetY=0x7f0901c8;

    public static int spinnerBatchAlign=0x7f0901dd;

    public static int spinnerBatchTemplate=0x7f0901de;

    public static int spinnerDensity=0x7f0901df;

    public static int spinnerFeedAfter=0x7f0901e0;

    public static int spinnerImageCmd=0x7f0901e1;

    public static int spinnerLabelSize=0x7f0901e2;

    public static int spinnerMaxWidth=0x7f0901e3;

    public static int svRecentDevices=0x7f0901f9;

    public static int swMirror=0x7f0901fa;

    public static int swRotate=0x7f0901fb;

    public static int tplAsset=0x7f090222;

    public static int tplBlank=0x7f090223;

    public static int tplExpiry=0x7f090224;

    public static int tplExpress=0x7f090225;

    public static int tplLogistics=0x7f090226;

    public static int tplPrice=0x7f090227;

    public static int tplShelf=0x7f090228;

    public static int tvBatchDataPreview=0x7f090231;

    public static int tvBatchFileName=0x7f090232;

    public static int tvBatchStatus=0x7f090233;

    public static int tvBatchTemplateLabel=0x7f090234;

    public static int tvBleStatusPill=0x7f090235;

    public static int tvDeviceStatus=0x7f090236;

    public static int tvEditorStatus=0x7f090237;

    public static int tvExpressStatus=0x7f090238;

    public static int tvHistoryEmpty=0x7f090239;

    public static int tvHistorySource=0x7f09023a;

    public static int tvHistoryTime=0x7f09023b;

    public static int tvHomeLogs=0x7f09023c;

    public static int tvHomePlaceholder=0x7f09023d;

    public static int tvHomeSizeHint=0x7f09023e;

    public static int tvInkDensity=0x7f09023f;

    public static int tvOffsetX=0x7f090240;

    public static int tvOffsetY=0x7f090241;

    public static int tvPrintPlaceholder=0x7f090242;

    public static int tvPrinterName=0x7f090243;

    public static int tvProgressPercent=0x7f090244;

    public static int tvProgressText=0x7f090245;

    public static int tvRecentTitle=0x7f090246;

    public static int tvStatus=0x7f090247;

    public static int webViewEditor=0x7f090256;

    public static int webViewExpress=0x7f090257;

    private id() {}
  }

  public static final class layout {
    public static int activity_device_connection=0x7f0c001c;

    public static int activity_main_portrait=0x7f0c001d;

    public static int dialog_print_progress=0x7f0c002e;

    public static int fragment_batch_print=0x7f0c002f;

    public static int fragment_editor=0x7f0c0030;

    public static int fragment_express=0x7f0c0031;

    public static int fragment_home=0x7f0c0032;

    public static int fragment_image_print=0x7f0c0033;

    public static int fragment_more=0x7f0c0034;

    public static int fragment_print=0x7f0c0035;

    public static int fragment_print_history=0x7f0c0036;

    public static int fragment_settings=0x7f0c0037;

    public static int fragment_template=0x7f0c0038;

    public static int item_print_history=0x7f0c003b;

    private layout() {}
  }

  public static final class menu {
    public static int nav_menu=0x7f0e0000;

    private menu() {}
  }

  public static final class string {
    public static int about=0x7f10001b;

    public static int about_desc=0x7f10001c;

    public static int about_text=0x7f10001d;

    public static int add_barcode=0x7f10001e;

    public static int add_line=0x7f10001f;

    public static int add_qrcode=0x7f100020;

    public static int add_rect=0x7f100021;

    public static int add_text=0x7f100022;

    public static int app_name=0x7f100024;

    public static int apply=0x7f100026;

    public static int back_to_more=0x7f100027;

    public static int back_to_more_short=0x7f100028;

    public static int batch_data_preview=0x7f100029;

    public static int batch_done=0x7f10002a;

    public static int batch_failed=0x7f10002b;

    public static int batch_generate_preview=0x7f10002c;

    public static int batch_generating=0x7f10002d;

    public static int batch_items_per_label=0x7f10002e;

    public static int batch_no_data=0x7f10002f;

    public static int batch_no_data_to_print=0x7f100030;

    public static int batch_no_file=0x7f100031;

    public static int batch_params=0x7f100032;

    public static int batch_parsing=0x7f100033;

    public static int batch_pick_file=0x7f100034;

    public static int batch_preview=0x7f100035;

    public static int batch_preview_placeholder=0x7f100036;

    public static int batch_print=0x7f100037;

    public static int batch_print_all=0x7f100038;

    public static int batch_print_desc=0x7f100039;

    public static int batch_printing=0x7f10003a;

    public static int batch_ratio=0x7f10003b;

    public static int batch_select_file=0x7f10003c;

    public static int batch_select_file_desc=0x7f10003d;

    public static int batch_template=0x7f10003e;

    public static int batch_template_express=0x7f10003f;

    public static int batch_template_plain_text=0x7f100040;

    public static int batch_template_warehouse=0x7f100041;

    public static int ble_connected=0x7f100042;

    public static int ble_disconnect=0x7f100043;

    public static int ble_disconnected=0x7f100044;

    public static int ble_scan=0x7f100045;

    public static int ble_stop_scan=0x7f100046;

    public static int bluetooth_connection=0x7f100047;

    public static int canvas=0x7f100055;

    public static int channel_test=0x7f100056;

    public static int clear_canvas=0x7f10005a;

    public static int clear_history=0x7f10005b;

    public static int clear_log=0x7f10005c;

    public static int connect=0x7f10005e;

    public static int copies=0x7f10005f;

    public static int custom_label=0x7f100060;

    public static int custom_label_desc=0x7f100061;

    public static int custom_size=0x7f100062;

    public static int debug=0x7f100063;

    public static int delete=0x7f100064;

    public static int density=0x7f100065;

    public static int deselect=0x7f100066;

    public static int done=0x7f100067;

    public static int down=0x7f100068;

    public static int express_generator=0x7f10006c;

    public static int express_print=0x7f10006d;

    public static int express_print_desc=0x7f10006e;

    public static int feed_after=0x7f100071;

    public static int flip=0x7f100072;

    public static int generate_image=0x7f100073;

    public static int generated_preview=0x7f100074;

    public static int goto_print=0x7f100075;

    public static int height=0x7f100076;

    public static int history_source_batch=0x7f100078;

    public static int history_source_editor=0x7f100079;

    public static int history_source_express=0x7f10007a;

    public static int history_source_image=0x7f10007b;

    public static int horizontal=0x7f10007c;

    public static int image_cmd=0x7f10007e;

    public static int ink_density=0x7f10007f;

    public static int interval=0x7f100080;

    public static int label_preview=0x7f100082;

    public static int label_size=0x7f100083;

    public static int left=0x7f100084;

    public static int max_print_width=0x7f1000ab;

    public static int mirror_horizontal=0x7f1000ac;

    public static int more_features=0x7f1000ad;

    public static int nav_editor=0x7f1000ec;

    public static int nav_express=0x7f1000ed;

    public static int nav_home=0x7f1000ee;

    public static int nav_image_print=0x7f1000ef;

    public static int nav_more=0x7f1000f0;

    public static int nav_print=0x7f1000f1;

    public static int nav_settings=0x7f1000f2;

    public static int operation_log=0x7f1000f3;

    public static int preset_size=0x7f1000f9;

    public static int print=0x7f1000fa;

    public static int print_batch=0x7f1000fb;

    public static int print_current_express=0x7f1000fc;

    public static int print_history=0x7f1000fd;

    public static int print_history_desc=0x7f1000fe;

    public static int print_history_empty=0x7f1000ff;

    public static int print_hold=0x7f100100;

    public static int print_offset=0x7f100101;

    public static int print_once=0x7f100102;

    public static int print_params=0x7f100103;

    public static int print_preview=0x7f100104;

    public static int printer=0x7f100105;

    public static int properties=0x7f100106;

    public static int recent_devices=0x7f100107;

    public static int redo=0x7f100108;

    public static int right=0x7f100109;

    public static int rotate_180=0x7f10010a;

    public static int save_settings=0x7f10010b;

    public static int save_to_print=0x7f10010c;

    public static int select_image=0x7f100111;

    public static int select_template=0x7f100112;

    public static int template_asset=0x7f100116;

    public static int template_asset_desc=0x7f100117;

    public static int template_blank=0x7f100118;

    public static int template_blank_desc=0x7f100119;

    public static int template_expiry=0x7f10011a;

    public static int template_expiry_desc=0x7f10011b;

    public static int template_express=0x7f10011c;

    public static int template_express_desc=0x7f10011d;

    public static int template_logistics=0x7f10011e;

    public static int template_logistics_desc=0x7f10011f;

    public static int template_market=0x7f100120;

    public static int template_market_desc=0x7f100121;

    public static int template_price=0x7f100122;

    public static int template_price_desc=0x7f100123;

    public static int template_shelf=0x7f100124;

    public static int template_shelf_desc=0x7f100125;

    public static int test=0x7f100126;

    public static int toolbar=0x7f100127;

    public static int undo=0x7f100128;

    public static int up=0x7f100129;

    public static int version=0x7f10012a;

    public static int vertical=0x7f10012b;

    public static int width=0x7f10012c;

    private string() {}
  }

  public static final class style {
    public static int Theme_BYLabel=0x7f110221;
    private style() {}
  }
}
