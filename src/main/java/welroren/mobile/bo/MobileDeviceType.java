package welroren.mobile.bo;

/** The kinds of mobile device, by the code stored with a device. */
public enum MobileDeviceType {

   IOS(1), ANDROID(2), WINDOWS(3), MACOS(4);

   private final int code;

   MobileDeviceType(int code) {
      this.code = code;
   }

   public int getCode() {
      return code;
   }

   /** The type of the code, or null for null or an unknown code. */
   public static MobileDeviceType fromCode(Integer code) {
      for (MobileDeviceType type : values()) {
         if (code != null && type.code == code) {
            return type;
         }
      }
      return null;
   }
}
