/*
 * Mutable answer entry holding an id, answer text, chosen flag and integer point.
 */
package mn.quiz.quiz.model

class MquizAnswers (var id: String, var answer:String, var chosen: Boolean, var point: Int) {

}
