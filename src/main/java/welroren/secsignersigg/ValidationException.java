/*
 * Reports a business object attribute that failed validation. It keeps the attribute name and
 * error type for callers and builds the message from both.
 */
package welroren.secsignersigg;

import welroren.bo.BoErrorType;

/** A business object attribute that is missing or too long. */
public class ValidationException extends Exception {

   private static final long serialVersionUID = 1L;

   private final String attribute;
   private final BoErrorType errorType;

   public ValidationException(Object entity, String attribute, BoErrorType errorType) {
      // The message reads like "TYPE: attribute 'name' of UserId". It uses the entity's simple
      // class name, or "entity" when the entity is null.
      super(errorType + ": attribute '" + attribute + "' of "
            + (entity == null ? "entity" : entity.getClass().getSimpleName()));
      this.attribute = attribute;
      this.errorType = errorType;
   }

   public String getAttribute() {
      return attribute;
   }

   public BoErrorType getErrorType() {
      return errorType;
   }
}
