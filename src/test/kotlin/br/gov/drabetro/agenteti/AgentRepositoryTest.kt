package br.gov.drabetro.agenteti

import br.gov.drabetro.agenteti.repository.AgentRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AgentRepositoryTest {
    private fun refusal(code: String) = assertThrows(IllegalArgumentException::class.java) {
        // Patrimony is left blank, so a code that passes stops at the next check, before any request.
        AgentRepository(RuntimeEnvironment.getApplication()).activate("https://localhost/api", code, "", "Ana", "TI", "", "", "")
    }.message

    @Test
    fun activationCodeIsLettersDigitsAndHyphensInEitherCase() {
        assertEquals("Patrimônio, responsável e setor são obrigatórios.", refusal("ab12-CD34"))
        for (code in listOf("", "AB12 CD34", "AB12_CD34")) assertEquals(code, "Código de ativação inválido.", refusal(code))
    }
}
