/*
 * Scans each line one character at a time in a state machine keyed by the token kind carried in
 * from the previous line. Identifier runs are checked against a shared keyword map whenever a
 * delimiter ends them. tokenStart marks where the next emitted token begins, and markStart marks
 * where the current word begins. The returned kind tells the caller what state the next line
 * starts in.
 */
package unnamed;

import javax.swing.text.Segment;

import org.syntax.jedit.KeywordMap;
import org.syntax.jedit.tokenmarker.Token;
import org.syntax.jedit.tokenmarker.TokenMarker;

/**
 * Syntax highlighter for TALVITEC declarations: splits each line into comment, string, character and
 * keyword tokens, carrying the open token kind over to the next line.
 */
public final class TalvitecTokenMarker extends TokenMarker {

  // private members
  private static KeywordMap keywords;

  // private members
  private boolean preprocessor;
  private KeywordMap keywordMap;
  private int tokenStart;
  private int markStart;

  public TalvitecTokenMarker() {
    // The public constructor turns preprocessor handling off, so '#' is then plain text.
    this(false, getKeywords());
  }

  private TalvitecTokenMarker(final boolean preprocessor, final KeywordMap keywordsMap) {
    this.preprocessor = preprocessor;
    this.keywordMap = keywordsMap;
  }

  // public methods
  public final byte markTokensImpl(byte token, final Segment line, final int lineIndex) {
    final char[] array = line.array;
    final int offset = line.offset;

    // Both marks are reset per line, because token lengths are measured from them within this
    // segment.
    tokenStart = markStart = line.offset;

    byte id;
    final int end = line.offset + line.count;

    boolean backslash = false;
    scan:
    for (int i = offset; i < end; i++) {
      final char c = array[i];
      if (c == '\\') {
        // Toggling means a doubled backslash cancels out and does not escape the next character.
        backslash = !backslash;
        continue;
      }

      switch (token) {
        case Token.NULL:
          switch (c) {
            case '#':
              if (backslash) {
                backslash = false;
              } else if (preprocessor) {
                // markKeyword returns false, so with preprocessor on, everything from '#' to the
                // line end becomes one KEYWORD2 token.
                if (!markKeyword(line, i)) {
                  addToken(i - tokenStart, token);
                  id = Token.KEYWORD2;
                  addToken(end - i, id);
                  markStart = tokenStart = end;
                  break scan;
                }
              }
              break;
            case '/':
              backslash = false;
              markKeyword(line, i);
              if ((end - i) > 1) {
                switch (array[i + 1]) {
                  case '*':
                    addToken(i - tokenStart, token);
                    markStart = tokenStart = i;
                    if (((end - i) > 2) && (array[i + 2] == '*')) {
                      token = Token.COMMENT2;
                    } else {
                      token = Token.COMMENT1;
                    }
                    break;
                  case '/':
                    addToken(i - tokenStart, token);
                    id = Token.COMMENT1;
                    addToken(end - i, id);
                    markStart = tokenStart = end;
                    break scan;
                }
              }
              break;
            case '"':
              markKeyword(line, i);
              // An escaped quote does not open a string.
              if (backslash) {
                backslash = false;
              } else {
                addToken(i - tokenStart, token);
                token = Token.LITERAL1;
                markStart = tokenStart = i;
              }
              break;
            case '\'':
              markKeyword(line, i);
              if (backslash) {
                backslash = false;
              } else {
                addToken(i - tokenStart, token);
                token = Token.LITERAL2;
                markStart = tokenStart = i;
              }
              break;
            default:
              backslash = false;
              // Any character other than a letter, digit or underscore ends a word and triggers
              // the keyword lookup.
              if ((!Character.isLetterOrDigit(c)) && (c != '_')) {
                markKeyword(line, i);
              }
              break;
          }
          break;
        case Token.COMMENT1:
        case Token.COMMENT2:
          backslash = false;
          if ((c == '*' && (end - i) > 1) && (array[i + 1] == '/')) {
            // ++i consumes the '/', so the token includes both closing characters. For a comment
            // starting at 0 with '*' at 5, the length is 7.
            addToken((++i + 1) - tokenStart, token);
            token = Token.NULL;
            markStart = tokenStart = (i + 1);
          }
          break;
        case Token.LITERAL1:
          if (backslash) {
            backslash = false;
          } else if (c == '"') {
            addToken(i + 1 - tokenStart, token);
            token = Token.NULL;
            markStart = tokenStart = (i + 1);
          }
          break;
        case Token.LITERAL2:
          if (backslash) {
            backslash = false;
          } else if (c == '\'') {
            // A closed character literal is emitted with the LITERAL1 kind.
            addToken(i + 1 - tokenStart, Token.LITERAL1);
            token = Token.NULL;
            markStart = tokenStart = (i + 1);
          }
          break;
        default:
          throw new InternalError("Invalid state: " + token);
      }

    }

    if (token == Token.NULL) {
      // Checks a word that runs up to the end of the line, since no delimiter triggered it.
      markKeyword(line, end);   // do keyword check
    }

    switch (token) {
      case Token.LITERAL1:
      case Token.LITERAL2:
        // An unterminated string or character literal is marked INVALID and the state resets, so
        // literals never carry over to the next line.
        id = Token.INVALID;
        addToken(end - tokenStart, id);
        token = Token.NULL;
        break;

      case Token.KEYWORD2:
        addToken(end - tokenStart, token);
        if (!backslash) {
          token = Token.NULL;
        }

      default:
        // Open comments are flushed with their kind and returned, so the next line continues
        // inside them.
        addToken(end - tokenStart, token);
        break;
    }

    return token;
  }

  // private methods
  private static KeywordMap getKeywords() {
    if (keywords == null) {
      byte id;
      // false makes the map case-sensitive, so "Int" is not a keyword.
      keywords = new KeywordMap(false);
      // Types
      id = Token.KEYWORD3;
      keywords.add("chan", id);
      keywords.add("clock", id);
      keywords.add("bool", id);
      keywords.add("int", id);
      keywords.add("void", id);
      keywords.add("struct", id);
      keywords.add("typedef", id);
      keywords.add("urgent", id);
      keywords.add("broadcast", id);

      // Keywords
      id = Token.KEYWORD1;
      keywords.add("commit", id);
      keywords.add("const", id);
      keywords.add("init", id);
      keywords.add("invariant", id);
      keywords.add("location", id);
      keywords.add("process", id);
      keywords.add("rate", id);
      keywords.add("state", id);
      keywords.add("guard", id);
      keywords.add("sync", id);
      keywords.add("assign", id);
      keywords.add("system", id);
      keywords.add("trans", id);
      keywords.add("deadlock", id);
      keywords.add("and", id);
      keywords.add("or", id);
      keywords.add("not", id);
      keywords.add("imply", id);

      // Values
      id = Token.KEYWORD2;
      keywords.add("true", id);
      keywords.add("false", id);

      // Statements
      id = Token.KEYWORD1;
      keywords.add("for", id);
      keywords.add("forall", id);
      keywords.add("exists", id);
      keywords.add("while", id);
      keywords.add("do", id);
      keywords.add("if", id);
      keywords.add("else", id);
      keywords.add("return", id);
      keywords.add("rate", id);
      keywords.add("before_update", id);
      keywords.add("after_update", id);
    }
    return keywords;
  }

  private boolean markKeyword(final Segment line, final int last) {
    final int start = markStart;
    final int length = last - start;
    byte id;

    // Looks up the text from markStart up to the delimiter. For "int x", the space at 3 gives
    // length 3, "int" becomes KEYWORD3, and any plain text before it is flushed first.
    if ((id = keywordMap.lookup(line, start, length)) != Token.NULL) {
      if (markStart != tokenStart) {
        addToken(markStart - tokenStart, Token.NULL);
      }
      addToken(length, id);
      tokenStart = last;
    }
    // Skips the delimiter itself, so the next word starts after it whether or not a keyword
    // matched.
    markStart = last + 1;
    return false;
  }

}
