package welroren.secsignersigg;

/** The kinds of key a mobile device holds, by the code stored with a device. */
public enum PublicKeyType {

   RSA(1), EC(2);

   private final int code;

   PublicKeyType(int code) {
      this.code = code;
   }

   /** The type of the code, or null for null or an unknown code. */
   public static PublicKeyType fromCode(Integer code) {
      for (PublicKeyType type : values()) {
         if (code != null && type.code == code) {
            return type;
         }
      }
      return null;
   }
}
