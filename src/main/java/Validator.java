import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator{
	private String name;
	public Validator(String name){
		this.name = name;
	}

	/**
	 * Always returns a message. When no specific rule fails, it returns the generic "Invalid"
	 * text.
	 */
	public String getErrorMessage(String text){
		String errorMsg = "";
		if(text.equals("")){
			errorMsg = "A "+name+" name must be entered.";
		}else if(notBeginWithLetter(text)){
			errorMsg = "The "+name+" name must start with a letter.";
		}else if(badCharacters(text)){
			errorMsg = "The "+name+" name may only contain letters, numbers or underscore.";
		}else
			errorMsg = "Invalid "+name+" name.";
		return errorMsg;
	}

	public boolean validName(String text){
		// Letters, numbers, underscore and whitespace are accepted after the leading letter.
		Pattern p = Pattern.compile("^[a-zA-Z]([\\w_\\s]*)$");
		Matcher m = p.matcher(text);
		return m.find();
	}

	private boolean notBeginWithLetter(String text){
		Pattern p = Pattern.compile("^[a-zA-Z]");
		Matcher m = p.matcher(text);
		return !m.find();
	}
	private boolean badCharacters(String text){
		// Only letters, numbers and underscore pass; it rejects whitespace that validName accepts.
		Pattern p = Pattern.compile("^[\\w_]+$");
		Matcher m = p.matcher(text);
		return !m.find();
	}
}
