package org.midedor.niceLife.models;

import java.util.List;

/** One Santa Bot question: its text, the answers in order and the 0-based index of the right one. */
public class TriviaQuestion {
    private final String question;
    private final List<String> answers;
    private final int correctIndex;

    public TriviaQuestion(String question, List<String> answers, int correctIndex) {
        this.question = question;
        this.answers = answers;
        this.correctIndex = correctIndex;
    }

    public String getQuestion() { return question; }
    public List<String> getAnswers() { return answers; }
    public int getCorrectIndex() { return correctIndex; }
}
