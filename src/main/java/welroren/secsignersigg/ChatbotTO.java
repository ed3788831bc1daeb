package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.ai.bo.Chatbot;

/**
 * Transfer object for a Chatbot. The TO keeps temperature as a decimal, and the BO keeps it as an
 * integer in tenths. Prompt and welcome texts are strings here and UTF-8 byte arrays in the BO.
 */
public class ChatbotTO extends LlmProviderMapper {

    private Long id;

    private String name;

    private String systemPrompt;

    private String welcomeMessage;

    private Long orgId;

    private Double temperature;

    private boolean active;

    private boolean defaultChatbot;

    /**
     * Returns the Id of the Chatbot Object.
     *
     * @return Unique Id of the Chatbot Object
     */
    public Long getId() {
        return id;
    }

    /**
     * The Name of the Chatbot Object.
     *
     * @return The Name of the Chatbot Object
     */
    public String getName() {
        return name;
    }

    /**
     * The System Prompt of the Chatbot Object.
     *
     * @return The System Prompt of the Chatbot Object
     */
    public String getSystemPrompt() {
        return systemPrompt;
    }

    public void setSystemPrompt(String systemPrompt) {
        this.systemPrompt = systemPrompt;
    }

    /**
     * The Welcome Message of the Chatbot Object.
     *
     * @return The Welcome Message of the Chatbot Object
     */
    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    /**
     * Returns the Id of the Organization the Chatbot belongs to.
     *
     * @return uniqe Id
     */
    public Long getOrgId() {
        return orgId;
    }

    /**
     * Returns the temperature as value.
     *
     * @return temperature value
     */
    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    /**
     * Returns if the Chatbot is active.
     *
     * @return true if the Chatbot is active
     */
    public boolean getActive() {
        return active;
    }

    /**
     * Returns if the Chatbot is the default Chatbot.
     *
     * @return true if the Chatbot is the default Chatbot
     */
    public boolean getDefaultChatbot() {
        return defaultChatbot;
    }

    /**
     * Converts the bo to the to. Reverse of convertToBo. Sets all the attributes and returns a full initialized TO.
     *
     * @param bo The bo to convert
     * @param to The reference for the to to fill
     * @return The referenced TO
     */
    public static ChatbotTO convertBoToTo(@NotNull final Chatbot bo, @NotNull final ChatbotTO to) {
        Objects.requireNonNull(bo, "ChatbotTO.convertBoToTO: bo must not be null");
        Objects.requireNonNull(to, "ChatbotTO.convertBoToTO: to must not be null");

        final ChatbotTO convertedTo = LlmProviderMapper.convertBoToTo(bo, to);

        convertedTo.setTemperature(bo.getTemperature().doubleValue() / 10);
        convertedTo.setSystemPrompt(bo.getSystemPrompt() != null && bo.getSystemPrompt().length > 0 ? new String(bo.getSystemPrompt(), StandardCharsets.UTF_8) : null);
        convertedTo.setWelcomeMessage(bo.getWelcomeMessage() != null && bo.getWelcomeMessage().length > 0 ? new String(bo.getWelcomeMessage(), StandardCharsets.UTF_8) : null);

        return convertedTo;
    }

    /**
     * Converts the to provided in the arguments to the provided bo. Reverse of convertBoToTo. Sets all the attributes and returns a full initialized.
     *
     * @param to The to to convert
     * @param bo The reference for the bo to fill
     * @return The referenced bo
     * @throws DatabaseException if the conversion of the fields fails
     */
    public static Chatbot convertToBo(final ChatbotTO to, final Chatbot bo) throws DatabaseException {
        Objects.requireNonNull(to, "ChatbotTO.convertTOToBO: to must not be null");
        Objects.requireNonNull(bo, "ChatbotTO.convertTOToBO: bo must not be null");

        Chatbot convertedBo;

        try {
            // temperature is named here and set separately below, because the two sides use
            // different scales.
            convertedBo = ResponseReader.readInto(toFieldSequence(to, false, new String[]{"temperature"}, null), bo);
        } catch (ConfigException ex) {
            throw new DatabaseException("Error while trying to convert ChatbotTO to Chatbot BO", ex);
        }

        // Multiplying by 10 and casting truncates, so 0.5 becomes 5 and 0.57 also becomes 5. A
        // null temperature stays null.
        convertedBo.setTemperature(to.getTemperature() != null ? (int) (to.getTemperature() * 10) : null);
        // Null texts are stored as empty arrays, which convertBoToTo turns back into null. An
        // empty string also comes back as null.
        convertedBo.setSystemPrompt(to.getSystemPrompt() != null ? to.getSystemPrompt().getBytes(StandardCharsets.UTF_8) : new byte[0]);
        convertedBo.setWelcomeMessage(to.getWelcomeMessage() != null ? to.getWelcomeMessage().getBytes(StandardCharsets.UTF_8) : new byte[0]);

        return convertedBo;
    }

}
