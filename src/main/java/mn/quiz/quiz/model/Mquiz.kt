/*
 * Mutable item with text, point, color and chosen flag, holding a changeable MquizAnswers list.
 */
package mn.quiz.quiz.model

class Mquiz (var id: String, var number:String, var txt: String, var point: Int, var color: String, var chosen: Boolean, var answers: ArrayList<MquizAnswers>) {

}
