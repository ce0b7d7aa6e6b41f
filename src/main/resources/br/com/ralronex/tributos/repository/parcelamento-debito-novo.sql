select d.iddebito as idDebito, d.exercicio, d.tipocadastro as tipoCadastro, d.cadastrogeral as cadastroGeral,
       d.guiarecolhimento as divida, d.subdivida as subDivida,
       coalesce((select sum(t.valorreceita - coalesce(t.valorrenuncia, 0)) from tribdebitoreceita t
                  where t.entidade = d.entidade and t.exercicio = d.exercicio and t.tipocadastro = d.tipocadastro
                    and t.cadastrogeral = d.cadastrogeral and t.guiarecolhimento = d.guiarecolhimento
                    and t.subdivida = d.subdivida), 0) as valor
  from tribdebito d
 where d.idparcelamento = ?
 order by d.exercicio, d.guiarecolhimento, d.subdivida
