package welroren.secsignersigg;

import java.util.Optional;

import welroren.mobile.bo.UsrGrpExtGrpMap;

/** A directory group of a user, as the program maps it to one of its groups. */
public class AzureGroupIdExtractor {

   private final UsrGrpExtGrpMap mapping;

   AzureGroupIdExtractor(UsrGrpExtGrpMap mapping) {
      this.mapping = mapping;
   }

   /** The id of the directory group's mapping. */
   public Optional<Long> getGroupId() {
      return Optional.ofNullable(mapping.getId());
   }
}
