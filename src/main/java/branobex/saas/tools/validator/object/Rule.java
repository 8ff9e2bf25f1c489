/*
 * Binds a rule XML document into attributes, signature, description, source and library
 * references, and answers classification questions about it. Type lookups go through the Config
 * singleton: isCloudRule and isConnectorRule test membership in its two type maps,
 * getTypeDefinition picks a definition from one of them, and isBeanShell combines that
 * definition's exclude flag with whether source text exists. The file and the no-persistence flag
 * are not bound to XML and are set by callers after parsing.
 */
package branobex.saas.tools.validator.object;

import java.io.File;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import branobex.saas.tools.validator.Config;

@Root
public class Rule
{
    public static final String RULE_TYPE_GENERIC = "Generic";

    @Attribute (required = false)
    private String name;

    @Attribute (required = false)
    private String language;

    @Attribute (required = false)
    private String id;

    @Attribute (required = false)
    private String created;

    @Attribute (required = false)
    private String modified;

    /**
     * Defaults to empty, which hasType reports as no type, while the type-map lookups still run
     * with the empty key.
     */
    @Attribute (required = false)
    private String type = "";

    @Element (required = false, name = "Attributes")
    private Attributes attributes;

    @Element (required = false, name = "Signature")
    private Signature signature;

    @Element (required = false, name = "Description")
    private String description;

    @Element (required = false, name = "Source")
    private String source;

    @Element (name = "RuleLibraries", required = false)
    private RuleLibraries ruleLibraries;
    
    /**
     * Not annotated, so Simple XML does not bind it; only setNoPersistence changes it.
     */
    private boolean noPersistence = false;

    private File file;

    public RuleLibraries getRuleLibraries() {
		return ruleLibraries;
	}

	public void setRuleLibraries(RuleLibraries ruleLibraries) {
		this.ruleLibraries = ruleLibraries;
	}

	public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public String getCreated()
    {
        return created;
    }

    public String getModified()
    {
        return modified;
    }

    public Attributes getAttributes()
    {
        return attributes;
    }

    public String getDescription()
    {
        return description;
    }

    public String getSource()
    {
        return source;
    }

    /**
     * Splits on LF or CRLF endings, so "a\r\nb\nc" yields three lines; source must be non-null
     * here, so check hasSource first.
     */
    public String[] getSourceLines()
    {
        return getSource().split("\\r?\\n");
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public Signature getSignature()
    {
        return signature;
    }

    public boolean hasSource()
    {
        return (this.source != null && this.source.length() > 0);
    }
    
    /**
     * True whenever the signature carries an Inputs list, even an empty one.
     */
    public boolean hasInputArguments()
    {
        return (this.signature != null && this.signature.getInputs() != null);
    }

    public boolean hasFile()
    {
        return (this.file != null);
    }

    public boolean hasName()
    {
        return (this.name != null);
    }

    public boolean hasSignature()
    {
        return (this.signature != null);
    }

    public boolean hasNoPersistence()
    {
        return noPersistence;
    }

    public void setNoPersistence(boolean value){
        noPersistence = value;
    }

    public boolean hasType()
    {
        return (this.type != null && this.type.length() > 0);
    }

    /**
     * Returns null for a null type or for a type found in neither map; a type present in the cloud
     * map is resolved there even if the connector map also has it.
     */
    public Config.TypeDefinition getTypeDefinition(){
        Config.TypeDefinition def = null;
        //return type define, if exists
        if(type == null){
            return null;
        }

        Config config = Config.getInstance();

        if(isCloudRule()){
            def = config.getCloudRuleTypes().get(type);
        }else{
            def = config.getConnectorRuleTypes().get(type);
        }
        return def;
    }

    /**
     * A rule whose type definition is marked exclude is never BeanShell; otherwise, including when
     * no definition exists, any non-empty source makes it one.
     */
    public boolean isBeanShell(){
        Config.TypeDefinition def = getTypeDefinition();
        if(def!=null && def.isExclude()){
            return false;
        }

        return hasSource();
    }

    /**
     * Checks membership among the keys of the Config cloud type map; a null type is never a cloud
     * rule.
     */
    public final boolean isCloudRule(){
        if(type == null){ return false; }
        return (Config.getInstance().getCloudRuleTypes().keySet().contains(type));
    }

    public final boolean isConnectorRule(){
        if(type == null){ return false; }
        return (Config.getInstance().getConnectorRuleTypes().keySet().contains(type));
    }

}
